/*
 * Groups the status, payment and mode values of the payment module, the credential keys each
 * gateway takes, and the gateway names. GatewayCredential accepts the four GATEWAY_ strings,
 * compared ignoring case, and reads the Sandbox and Mode keys listed here.
 */
package mirerix.payment;

public interface IPayment {

	enum STATUS {
		OK, NONE, SUCCESS, PENDING, RETURNURL, FAILED, ABANDONED, EXCEPTION, MISMATCH, UNREGISTERED, INTERNAL
	}
	
	
	enum PAYMENT {
		CREDIT_CARD, ELECTRONIC_CHECK, FUND_TRANSFER
	}

	enum MODES {
		WEB, DIRECT
	}

	enum AUTHROZIENET {
		Name, Mode, Sandbox, Userid, TransactionKey, AddressVerify, CodeVerify, ZipVerify
	}

	
	enum PAYPAL {
		Name, Mode, Sandbox, Username, Password, Signature
	}

	enum GOOGLE {
		Name, Mode, Sandbox
	}

	enum AMAZON {
		Name, Mode, Sandbox, AwsAccessKey, AwsSecretKey, AwsServiceEndPoint, CBUIServiceEndPoint, ProxyHost, ProxyPort,
		ProxyUserName, ProxyPassword, MaxErrorRetry, MaxConnections
	}
	
	String GATEWAY_AUTHORIZENET = "authorize.net";
	
	String GATEWAY_PAYPAL = "paypal";
	
	String GATEWAY_GOOGLE = "google";
	
	String GATEWAY_AMAZON = "amazon";

}
