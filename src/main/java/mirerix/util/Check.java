package mirerix.util;

import mirerix.MirerixException;
import mirerix.constant.Countries;

/**
 * Validation of user-entered values (email address, person name, country). Each check returns
 * quietly on a valid value and throws a MirerixException with an "@CHECK.INVALID.*" code
 * otherwise.
 */
public final class Check
{
	/** local@domain.tld: the domain needs at least one dot and a top level of two letters or more */
	private static final String EMAIL_PATTERN =
		"[A-Za-z0-9._%+'\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}";

	private Check()
	{
	}

	/**
	 * Checks an email address, for example "john.doe@example.com".
	 * @param email Address to check
	 * @throws MirerixException if it is null or not an address
	 */
	public static void checkEmail(String email) throws MirerixException
	{
		if (email == null || !email.matches(EMAIL_PATTERN))
			throw new MirerixException("@CHECK.INVALID.EMAIL= : " + email);
	}

	/**
	 * Checks a person name: letters with spaces, periods, apostrophes and hyphens between them,
	 * for example "Mary-Ann O'Neil Jr.". Digits and other symbols are refused.
	 * @param name Name to check
	 * @throws MirerixException if it is null, has no letter or holds another character
	 */
	public static void checkPersonName(String name) throws MirerixException
	{
		boolean valid = false;
		if (name != null)
		{
			for (int i = 0; i < name.length(); i++)
			{
				char c = name.charAt(i);
				if (Character.isLetter(c))
					valid = true;
				else if (c != ' ' && c != '.' && c != '\'' && c != '-')
				{
					valid = false;
					break;
				}
			}
		}
		if (!valid)
			throw new MirerixException("@CHECK.INVALID.NAME= : " + name);
	}

	/**
	 * Checks a country against the Countries constant: either its abbreviation ("US", any case)
	 * or its full name ("United States", any case) is accepted.
	 * @param country Country to check
	 * @throws MirerixException if it is null or not a known country
	 */
	public static void checkCountry(String country) throws MirerixException
	{
		if (country != null && country.trim().length() != 0)
		{
			String value = country.trim();
			if (Countries.getName(value) != null)
				return;
			String[] names = Countries.getNames();
			for (int i = 0; i < names.length; i++)
			{
				if (names[i].equalsIgnoreCase(value))
					return;
			}
		}
		throw new MirerixException("@CHECK.INVALID.COUNTRY= : " + country);
	}
}
