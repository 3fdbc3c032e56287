package mirerix.security;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Properties;

import mirerix.VendorClassFactory;
import mirerix.file.FileSystem;
import mirerix.util.Util;

/**
 *  domain 类定义 JVM提供者的细节信息.
 */
public final class SecurityVendor
{
	private static final Properties properties_ = new Properties();

	// The path to all of the default keystores
	public static final String KEYSTORE_PATH = SecurityVendor.class.getPackage().getName().replaceAll("\\.", "/");

	public static final String[]  SECURITY_VENDORS =
		{
		"sun",
		"ibm",
	};

	private static final void load()
	{
		if(properties_.size() <= 0)
		{
			try
			{
				InputStream is =
					new SecurityVendor().getClass().getResourceAsStream("SecurityVendor.properties");
				properties_.load(is);
				is.close();

				//
				// Add it to the JVM
				//
				addDefaultProvider();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 确定内置JVM安全提供者.
	 *
	 * @return 安全提供者名
	 */
	public final static String getSecurityVendor()
	{
		String jvmVendor = "sun";
		try
		{
			Properties system = System.getProperties();
			if(system.getProperty("java.vendor").toLowerCase().indexOf("ibm") >= 0)
			{
				jvmVendor = "ibm";
			}
			else
			if(system.getProperty("java.vendor").toLowerCase().indexOf("android") >= 0)
			{
				jvmVendor = "android";
			}
		}
		catch(Exception e)
		{
		}
		return jvmVendor;
	}

	/**
	 * 为默认Web Server生成自签名X509公开密钥.
	 * 使用当前SecurityVendor.
	 *
	 * @param commonName 			The common name (cn) of the certificate.
	 * @param organizationUnit 		The organizational unit name (ou) of the certificate.
	 * @param organizationName 		The organizational name (on) of the certificate.
	 * @param localityName 			The locality name (l) of the certificate.
	 * @param stateName 			The state name (s) of the certificate.
	 * @param country 				The country code (c) of the certificate.
	 * @param expirationSeconds 	The validity of the certificate; 0 selects the default.
	 * @return 自签名X509公开密钥.
	 *
	 * @exception Exception 生成错误.
	 */
	public static X509Certificate generateCertificate(String commonName, String organizationUnit, String organizationName, String localityName, String stateName, String country, long expirationSeconds)
		throws Exception
	{
		load();

		String securityVendor = getSecurityVendor();
		String certAndKeyGenClassName = properties_.getProperty(securityVendor + ".CertAndKeyGen");
		String x500NameClassName = properties_.getProperty(securityVendor + ".X500Name");
		getSecurityVendor().equals("sun");

		Class clazz = Class.forName(certAndKeyGenClassName);
		Object certAndKeyGen = VendorClassFactory.createObject(clazz, new Object []
		{
			"RSA", "SHA256WithRSA"
		});

		clazz = Class.forName(x500NameClassName);
		Object x500Name = VendorClassFactory.createObject(clazz, new Object []
			{
			commonName, organizationUnit, organizationName,
			localityName, stateName, country
		});

		/*
		 * Find the CertAndKeyGen 'generate()' and 'getSelfCertificate()'
		 * methods by their parameter types, since they vary between JVMs.
		 */
		Method [] methods = certAndKeyGen.getClass().getMethods();
		Method generate = null;
		Method getSelfCertificate = null;
		for(int i=0; i<methods.length; i++)
		{
			if(methods[i].getName().equals("generate"))
			{
				Class [] parameters = methods[i].getParameterTypes();
				if(parameters.length == 1 && parameters[0] == Integer.TYPE)
				{
					generate = methods[i];
				}
			}

			if(methods[i].getName().equals("getSelfCertificate"))
			{
				Class [] parameters = methods[i].getParameterTypes();
				if(parameters.length == 2 && parameters[1] == Long.TYPE)
				{
					getSelfCertificate = methods[i];
				}
			}

			if(generate != null && getSelfCertificate != null)
			{
				break;
			}
		}

		//
		// Generate the certificate
		//
		generate.invoke(certAndKeyGen,  new Object [] { new Integer(2048)});

		if(expirationSeconds == 0)
		{
			expirationSeconds = 7 * 24 * 3600;
		}
		return (X509Certificate)getSelfCertificate.invoke(certAndKeyGen,new Object[] {x500Name, new Long(expirationSeconds)});
	}

	/**
	 * 返回默认X500 证书算法.
	 *
	 * @return 证书algorithm
	 */
	public final static String getDefaultX500Algorithm()
	{
		load();
		return properties_.getProperty(getSecurityVendor() + ".x500.algorithm");
	}

	/**
	 * 返回默认keystore 算法.
	 *
	 * @return keystore algorithm
	 */
	public final static String getDefaultKeystoreAlgorithm()
	{
		load();
		return properties_.getProperty(getSecurityVendor() + ".keystore.algorithm");
	}

	/**
	 * 返回JVM提供员的类名.
	 *
	 * @return 提供者class名
	 */
	public final static String getProviderClassName()
	{
		load();
		return properties_.getProperty(getSecurityVendor() + ".provider");
	}

	/**
	 * 返回默认Web Server keystore.
	 *
	 * @return Web Server keystore
	 */
	public final static String getDefaultServerKeystoreName()
	{
		load();
		return properties_.getProperty(getSecurityVendor() + ".server.keystore");
	}

	/**
	 * 返回默认 keystore password.
	 *
	 * @return keystore password
	 */
	public final static String getDefaultKeystorePassword()
	{
		load();
		return properties_.getProperty(getSecurityVendor() + ".keystore.password");
	}

	/**
	 * 返回默认 SOA 客户端 keystore.
	 *
	 * @return SOA 客户端 keystore
	 */
	public final static String getDefaultClientKeystoreName()
	{
		load();
		return properties_.getProperty(getSecurityVendor() + ".client.keystore");
	}

	/**
	 * 复制SOAProxy客户端默认keystore.
	 *
	 * @param keystoreFile The 目标keystore文件 .
	 * @return <code>true</code> - 复制成功.
	 */
	public final static boolean getDefaultClientKeystore(String keystoreFile)
	{
		try
		{
			String keystoreName = getDefaultClientKeystoreName();
			byte data [] = Util.loadResource(KEYSTORE_PATH + "/" + keystoreName);
			FileSystem.saveBytes(keystoreFile, data);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * 复制SOAServer默认keystore.
	 *
	 * @param keystoreFile The 目标keystore文件 .
	 * @return <code>true</code> - 复制成功.
	 */
	public final static boolean getDefaultServerKeystore(String keystoreFile)
	{
		try
		{
			String keystoreName = getDefaultServerKeystoreName();
			byte data [] = Util.loadResource(KEYSTORE_PATH + "/" + keystoreName);
			FileSystem.saveBytes(keystoreFile, data);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 返回默认keystore 提供者.
	 *
	 * @return keystore provider
	 */
	public final static String getKeystoreProvider()
	{
		load();
		return properties_.getProperty(getSecurityVendor() + ".keystore.provider");
	}

	/**
	 * 返回默认加密提供者.
	 *
	 * @return 默认加密提供者
	 */
	public final static String getCryptoProvider()
	{
		load();
		return properties_.getProperty(getSecurityVendor() + ".crypto.provider");
	}

	/**
	 * 添加 JVM默认安全提供者.
	 *
	 * @return true - 提供者添加
	 */
	public final static boolean addDefaultProvider()
	{
		try
		{
			load();
			String className = getProviderClassName();
			if(className == null)
			{
				return false;
			}

			java.security.Security.addProvider((Provider)Class.forName(className).newInstance());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		catch(Error e1)
		{
			e1.printStackTrace();
			return false;
		}
		return true;
	}
}
