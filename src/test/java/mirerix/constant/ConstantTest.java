package mirerix.constant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import mirerix.MirerixException;
import mirerix.util.Check;

/** The constant tables loaded from the class-path resources, and the checks built on them. */
public class ConstantTest {

	@Test
	public void countriesAreLookedUpByKeyAndByName() {
		assertEquals("United States", Countries.getName("us"));
		assertEquals(Arrays.asList("DE"), Arrays.asList(Countries.getAbbreviations("Germany")));
		// The "@version" entry is neither a country key nor a name.
		List<String> names = Arrays.asList(Countries.getNames());
		assertTrue(names.contains("France"));
		assertFalse(names.contains(Countries.version()));
		assertFalse(Arrays.asList(Countries.getAbbreviations()).contains("@version"));
		assertEquals("Euro", Currencies.getName("eur"));
	}

	@Test
	public void statesResolveByAbbreviationOrName() throws ConstantException {
		assertEquals("Texas", States.getName("tx"));
		assertEquals("New York", States.getName("new york"));
		try {
			States.getName("Atlantis");
			fail("unknown state accepted");
		} catch (ConstantException e) {
			assertEquals("@CONSTANT.TAX.FAILED", e.getCode());
		}
	}

	@Test
	public void salesTaxesParseForEveryState() throws ConstantException {
		// Slots: sales, food, prescription, non-prescription; '*' is 0, a missing slot is the sales rate.
		assertArrayEquals(new double[]{4, 3, 0, 4}, USSalesTaxes.getTaxRates("AL"), 0);
		assertArrayEquals(new double[]{6.25, 1, 1, 1}, USSalesTaxes.getTaxRates("Illinois"), 0);
		assertArrayEquals(new double[]{6.1, 3, 0, 6.1}, USSalesTaxes.getTaxRates("ut"), 0);
		assertEquals(0, USSalesTaxes.getSalesTaxRate("Oregon"), 0);
		String[] states = States.getAbbreviations();
		assertEquals(51, states.length);
		assertEquals(51, USSalesTaxes.getStates().length);
		for (int i = 0; i < states.length; i++)
			assertEquals(states[i], 4, USSalesTaxes.getTaxRates(states[i]).length);
	}

	@Test
	public void checksAcceptGoodAndRefuseBadValues() throws MirerixException {
		Check.checkEmail("john.doe@mail.example.com");
		Check.checkPersonName("Mary-Ann O'Neil Jr.");
		Check.checkCountry("US");
		Check.checkCountry("united states");
		assertRefused("@CHECK.INVALID.EMAIL", "checkEmail", new String[]{"john", "john@example", "john doe@example.com", null});
		assertRefused("@CHECK.INVALID.NAME", "checkPersonName", new String[]{"R2D2", "John_Doe", " ", null});
		assertRefused("@CHECK.INVALID.COUNTRY", "checkCountry", new String[]{"Atlantis", "Unit", "", null});
	}

	private static void assertRefused(String code, String check, String[] values) {
		for (int i = 0; i < values.length; i++) {
			try {
				if (check.equals("checkEmail"))
					Check.checkEmail(values[i]);
				else if (check.equals("checkPersonName"))
					Check.checkPersonName(values[i]);
				else
					Check.checkCountry(values[i]);
				fail(check + " accepted " + values[i]);
			} catch (MirerixException e) {
				assertEquals(code, e.getCode());
			}
		}
	}
}
