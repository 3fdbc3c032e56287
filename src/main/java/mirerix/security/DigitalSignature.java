package mirerix.security;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import mirerix.util.Base64;

/**
 * Firma digital.
 */
public class DigitalSignature
{

    private static final String [] PROVIDERS_ = {"SUN", "IBM", "BEA"};

    public DigitalSignature()
    {
        Provider [] provider = java.security.Security.getProviders();
        providerName_ = null;
        for (int i = 0; i < provider.length; i++)
        {
            for (int n = 0; n < PROVIDERS_.length; n++)
            {
                if (provider[i].getName().equalsIgnoreCase(PROVIDERS_[n]))
                {
                    providerName_ = PROVIDERS_[n];
                }
            }
            if (providerName_ != null)
            {
                break;
            }
        }
        genKeyPair();
    }

    /**
     * Verifica esta firma con la firma suministrada y el patron.
     * @param digisig String Firma codificada en Base64.
     * @param proof String Patron original sobre el cual se pretende verificar la firma.
     * @throws Exception Algoritmo de encriptacion invalido o error de IO.
     * @return boolean
     */
    public boolean verify(String digisig, String proof) throws Exception
    {
        return verify(digisig, new ByteArrayInputStream(proof.getBytes("UTF-8")));
    }

    /**
     * Verifica esta firma con la firma suministrada y el patron.
     * @param digisig String Firma codificada en Base64.
     * @param proof File Patron original sobre el cual se pretende verificar la firma.
     * @throws Exception Algoritmo de encriptacion invalido o error de IO.
     * @return boolean
     */
    public boolean verify(String digisig, File proof) throws Exception
    {
        return verify(digisig, new FileInputStream(proof));
    }

    /**
     * Verifica esta firma con la firma suministrada y el patron.
     * @param digisig String Firma codificada en Base64.
     * @param proof InputStream Patron original sobre el cual se pretende verificar la firma.
     * @throws Exception Algoritmo de encriptacion invalido o error de IO.
     * @return boolean
     */
    public boolean verify(String digisig, InputStream proof) throws Exception
    {
        Signature sig;
        if (providerName_ != null)
        {
            sig = Signature.getInstance("SHA1withDSA", providerName_);
        }
        else
        {
            sig = Signature.getInstance("SHA1withDSA");
        }
        sig.initVerify(publicKey_);

        byte[] buffer = new byte[1024];
        int len;
        while ((len = proof.read(buffer)) != -1)
        {
            sig.update(buffer, 0, len);
        };
        proof.close();
        byte[] bytes = Base64.decode(digisig);
        boolean verifies = sig.verify(bytes);
        return verifies;
    }
    
    public boolean verify(String digisig, byte[] proof, boolean first, boolean last) throws Exception
    {
    	if (first)
    	{
            verifier_ = providerName_ != null ? Signature.getInstance("SHA1withDSA", providerName_)
                    : Signature.getInstance("SHA1withDSA");
            verifier_.initVerify(publicKey_);
    	}
    	verifier_.update(proof);

        boolean verifies = false;
        
        if (last)
        {
	        byte[] bytes = Base64.decode(digisig);
	        verifies = verifier_.verify(bytes);
        }
    	return verifies;
    }

    /**
     * Verifica esta firma con la firma suministrada y el patron.
     * @param digisig String Firma codificada en Base64.
     * @param proof byte[] Patron original sobre el cual se pretende verificar la firma.
     * @throws Exception Algoritmo de encriptacion invalido o error de IO.
     * @return boolean
     */
    public boolean verify(String digisig, byte[] proof) throws Exception
    {
        Signature sig;
        if (providerName_ != null)
        {
            sig = Signature.getInstance("SHA1withDSA", providerName_);
        }
        else
        {
            sig = Signature.getInstance("SHA1withDSA");
        }
        sig.initVerify(publicKey_);
        sig.update(proof);
        byte[] bytes = Base64.decode(digisig);
        boolean verifies = sig.verify(bytes);
        return verifies;
    }

    /**
     * Obtiene la llave publica codificada en Base64.
     * @return Llave publica (clave unica) de este objeto.
     */
    public String getPublicKey()
    {
        String encoded = Base64.encode(publicKey_.getEncoded());
        return encoded;
    }

    /**
     * Establece la llave publica a partir de una llave publica codificada en Base64.
     * @param key String Llave publica codificada en Base64.
     * @throws Exception Error en la codificacion de la llave.
     */
    public void setPublicKey(String key) throws Exception
    {
        byte[] bytes = Base64.decode(key);
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory;
        if (providerName_ != null)
        {
            keyFactory = KeyFactory.getInstance("DSA", providerName_);
        }
        else
        {
            keyFactory = KeyFactory.getInstance("DSA");
        }
        publicKey_ = keyFactory.generatePublic(pubKeySpec);
    }

    /**
     * Genera un pareja de llaves.
     */
    public void genKeyPair()
    {
        try
        {
            KeyPairGenerator keyGen;
            if (providerName_ != null)
            {
                keyGen = KeyPairGenerator.getInstance("DSA", providerName_);
            }
            else
            {
                keyGen = KeyPairGenerator.getInstance("DSA");
            }

            SecureRandom random;
            if (providerName_ != null)
            {
                random = SecureRandom.getInstance("SHA1PRNG", providerName_);
            }
            else
            {
                random = SecureRandom.getInstance("SHA1PRNG");
            }

            keyGen.initialize(keyLength_, random);
            KeyPair pair = keyGen.generateKeyPair();
            privateKey_ = pair.getPrivate();
            publicKey_ = pair.getPublic();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Genera un pareja de llaves de la longitud indicada.
     * @param len int Longitud de la(s) llave(s).
     */
    public void genKeyPair(int len)
    {
        keyLength_ = len;
        genKeyPair();

    }

    /**
     * Firma el flujo de datos suministrado.
     * @param stream byte[] Patron a firmar codificado en bytes.
     * @throws Exception Algoritmo de encriptacion invalido.
     * @return Firma del patron codificada en Base64.
     */
    public String sign(byte[] stream) throws Exception
    {
        ByteArrayInputStream bs = new ByteArrayInputStream(stream);
        return sign(bs);
    }

    /**
     * Firma el flujo de datos suministrado.
     * @param stream InputStream Patron a firmar.
     * @throws Exception Algoritmo de encriptacion invalido.
     * @return Firma del patron codificada en Base64.
     */
    public String sign(InputStream stream) throws Exception
    {
        signature_ = providerName_ != null ? Signature.getInstance("SHA1withDSA", providerName_)
                : Signature.getInstance("SHA1withDSA");
        signature_.initSign(privateKey_);
        BufferedInputStream bufin = new BufferedInputStream(stream);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = bufin.read(buffer)) != -1)
        {
            signature_.update(buffer, 0, len);
        };
        bufin.close();
        byte[] realSig = signature_.sign();
        String signature = Base64.encode(realSig);
        return signature;
    }
        
    public String sign(byte[] buffer, boolean first, boolean last) throws Exception
    {
    	if (first)
    	{
	        signature_ = providerName_ != null ? Signature.getInstance("SHA1withDSA", providerName_)
	                : Signature.getInstance("SHA1withDSA");
	        signature_.initSign(privateKey_);
    	}
    	signature_.update(buffer);
    	
    	String signature = null;
    	if (last)
    	{
	        byte[] realSig = signature_.sign();
	        signature = Base64.encode(realSig);
    	}
        return signature;
    }

    /**
     * Firma el archivo suministrado.
     * @param file File Patron a firmar.
     * @throws Exception Algoritmo de encriptacion invalido.
     * @return Firma del archivo.
     */
    public String sign(File file) throws Exception
    {
        return sign(new FileInputStream(file));
    }

    /**
     * Firma la cadena de caracteres suministrada.
     * @param buffer String Patron a firmar.
     * @throws Exception Algoritmo de encriptacion invalido.
     * @return Firma de la cadena de caracteres.
     */
    public String sign(String buffer) throws Exception
    {
        return sign(new ByteArrayInputStream(buffer.getBytes("UTF-8")));
    }

 private PublicKey publicKey_ = null;
 private PrivateKey privateKey_ = null;
 private Signature signature_ = null;
 private Signature verifier_ = null;
 private int keyLength_ = 1024;
 private String providerName_ = "SUN";

}
