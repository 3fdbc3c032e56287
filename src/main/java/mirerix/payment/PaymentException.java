package mirerix.payment;

/**
 * Checked exception. GatewayCredential uses it to carry MirerixException messages.
 */
public class PaymentException extends Exception {

	public PaymentException() {
		super();
	}

	public PaymentException(String s) {
		super(s);
	}

}
