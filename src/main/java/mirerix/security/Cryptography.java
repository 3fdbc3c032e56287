/*
 * Holds one secret key and two Cipher objects built from it, one for encrypting and one for
 * decrypting, and runs bytes, strings, files and streams through them. Generating a key, setKey,
 * defaultKey, defaultKeyDES and loadKey(String) each end by calling init, which rebuilds both
 * ciphers for the current algorithm_. Strings are encrypted as UTF-8 bytes and returned as Base64
 * text, so encrypt(String) and decrypt(String) undo each other under the same key. Setup failures
 * are printed, not thrown, while data operations wrap failures in CryptographyException.
 */
package mirerix.security;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import mirerix.util.Base64;

public class Cryptography
{

    public static final String ALGORITHM_AES = "AES";
    public static final String ALGORITHM_DES = "DES";
    public static final int VERSION = 2;


    /**
     * Generates a random key for algorithm_, which is AES here because field initializers run
     * before this body. It uses the SecurityVendor provider when one is named. A generation
     * failure is only printed, and init then runs with whatever key_ holds.
     */
    public Cryptography()
    {
        try
        {
            String provider = SecurityVendor.getCryptoProvider();
            if (provider == null)
            {
                key_ = KeyGenerator.getInstance(algorithm_).generateKey();
            }
            else
            {
                key_ = KeyGenerator.getInstance(algorithm_, SecurityVendor.getCryptoProvider()).generateKey();
            }
        }
        catch(Exception exx)
        {
            exx.printStackTrace();
        }
        init(key_);
    }

    /**
     * Delegates to setKey, so a null or empty phrase selects the built-in default AES key.
     */
    public Cryptography(String passPhrase)
    {
        setKey(passPhrase);
    }

    /**
     * algorithm_ stays AES, so init binds the ciphers to this key as an AES key.
     */
    public Cryptography(SecretKey key)
    {
        key_ = key;
        init(key);
    }

    /**
     * Ciphers are requested by algorithm name alone, so mode and padding are the provider's
     * defaults. Two separate instances let encryption and decryption run without resetting each
     * other. If a step fails, the error is printed and the cipher fields may still hold earlier
     * ciphers or ciphers not bound to this key.
     */
    protected void init(SecretKey key)
    {
        try
        {
            String provider = SecurityVendor.getCryptoProvider();
            if (provider == null)
            {
                cipherEncrypt = Cipher.getInstance(algorithm_);
                cipherDecrypt = Cipher.getInstance(algorithm_);
            }
            else
            {
                cipherEncrypt = Cipher.getInstance(algorithm_, SecurityVendor.getCryptoProvider());
                cipherDecrypt = Cipher.getInstance(algorithm_, SecurityVendor.getCryptoProvider());
            }
            cipherEncrypt.init(Cipher.ENCRYPT_MODE, key);
            cipherDecrypt.init(Cipher.DECRYPT_MODE, key);
        }
        catch(NoSuchPaddingException ex)
        {
            ex.printStackTrace();
        }
        catch(NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }
        catch(InvalidKeyException ex)
        {
            ex.printStackTrace();
        }
        catch(NoSuchProviderException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * doFinal returns the shared cipher to its initialized state, so each call starts fresh. Any
     * failure becomes a fixed message key, and the cause is dropped.
     */
    public byte[] encrypt(byte[] data) throws CryptographyException
    {
        try
        {
            byte[] enc = cipherEncrypt.doFinal(data);
            return enc;
        }
        catch(Exception ex)
        {
            throw new CryptographyException("@CANNOT.ENCRYPT");
        }
    }

    public String encrypt(String text) throws CryptographyException
    {
        try
        {
            // UTF-8 rather than the platform charset keeps the bytes, and so the ciphertext, the
            // same on every platform.
            byte[] utf8 = text.getBytes("UTF8");

            //// Encrypt
            byte[] enc = cipherEncrypt.doFinal(utf8);

            ////Encode bytes to base64 to get a string
            return Base64.encode(enc);
        }
        catch(Exception ex)
        {
            throw new CryptographyException("@CANNOT.ENCRYPT");
        }
    }

    public String decrypt(String text) throws CryptographyException
    {
        try
        {
            //// Decode base64, utf8, get the string
            byte[] dec = Base64.decode(text);

            //// Decrypt
            byte[] utf8 = cipherDecrypt.doFinal(dec);
            // Decoding with UTF-8 mirrors encrypt(String). A failure in Base64 decoding,
            // decryption or conversion is reported with the cause's message appended.
            return new String(utf8, "UTF8");

        }
        catch(Exception ex)
        {
            throw new CryptographyException("@CANNOT.DECRYPT=" + ex.getLocalizedMessage());
        }
    }

    public byte[] decrypt(byte[] data) throws CryptographyException
    {
        try
        {
            return cipherDecrypt.doFinal(data);
        }
        catch(Exception ex)
        {
            throw new CryptographyException("@CANNOT.DECRYPT=" + ex.getLocalizedMessage());
        }
    }

    /**
     * Uses the phrase's characters directly as key bytes: 8 for DES and 16 for AES, chosen by
     * algorithm_ at call time. For example, "secret" under AES is padded to 26 characters and cut
     * to "secret1234567890". Longer phrases are truncated, so only their first 16 characters
     * count.
     */
    public void setKey(String passPhrase)
    {
        if ((passPhrase == null) || (passPhrase.length() == 0))
        {
            defaultKey();
        }
        else
        {
            int size = 8;
            if (algorithm_.equalsIgnoreCase(Cryptography.ALGORITHM_AES))
            {
                size = 16;
            }
            if (passPhrase.length() < size)
            {
                // The 20 appended characters always exceed the 16-character maximum, so one append
                // is enough for any short phrase.
                passPhrase += "12345678901234567890";
            }
            String s = passPhrase.substring(0, size);
            try
            {
                passPhrase = s;
                byte[] key = passPhrase.getBytes("UTF-8");
                // A non-ASCII character, such as one that takes two UTF-8 bytes, makes the
                // encoding longer than size. The key is then rebuilt from the first size bytes of
                // the default-charset encoding.
                if (key.length != size)
                {
                    key = new byte[size];
                    byte[] bytes = passPhrase.getBytes();
                    for (int i = 0; i < key.length; i++)
                    {
                        key[i] = bytes[i];
                    }
                }
                key_ = new SecretKeySpec(key, algorithm_);
                init(key_);
            }
            catch(UnsupportedEncodingException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads a serialized key from the "Keystore" resource next to this class. Setting algorithm_
     * to DES before init matters because loadKey(InputStream) does not rebuild the ciphers.
     * Returns null when an exception escapes.
     */
    public SecretKey defaultKeyDES()
    {
        try
        {
            InputStream stream = getClass().getResourceAsStream("Keystore");
            loadKey(stream);
            stream.close();
            algorithm_ = ALGORITHM_DES;
            init(this.key_);
            return key_;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a 16-byte AES key from the inline array. It switches algorithm_ to AES, so later
     * setKey calls size keys at 16 bytes.
     */
    public SecretKey defaultKey()
    {
        try
        {
            // Placeholder for the built-in default key (16 bytes)
            byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

            algorithm_ = ALGORITHM_AES;
            key_ = new SecretKeySpec(key, algorithm_);
            init(this.key_);
            return key_;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes key_ with Java serialization in the form loadKey reads back. Any failure is reported
     * only as false.
     */
    public boolean saveKey(String filename)
    {
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
            out.writeObject(key_);
            out.close();
            return true;
        }
        catch(Exception ex) {}
        return false;
    }

    /**
     * init uses the current algorithm_, not the loaded key's algorithm, to build the ciphers.
     */
    public boolean loadKey(String filename)
    {
        try
        {
            FileInputStream in = new FileInputStream(filename);
            ObjectInputStream oin = new ObjectInputStream(in);
            key_ = (SecretKey)oin.readObject();
            init(key_);
            oin.close();
            in.close();
            return true;
        }
        catch(Exception ex) {}
        return false;
    }

    /**
     * Closes the caller's stream and does not call init, so the ciphers keep the old key until
     * init is called.
     */
    public boolean loadKey(InputStream in)
    {
        try
        {
            ObjectInputStream oin = new ObjectInputStream(in);
            key_ = (SecretKey)oin.readObject();
            oin.close();
            in.close();
            return true;
        }
        catch(Exception ex) {}
        return false;
    }

    /**
     * Reads the whole file with the platform charset in 64K-character chunks, then replaces its
     * content with Base64 ciphertext. The file is reopened for writing only after encryption
     * succeeds.
     */
    public void encrypt(File file) throws CryptographyException
    {
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuffer buffer = new StringBuffer();
            char[] tempBuffer = new char[64 * 1024];
            int count = 0;
            while (true)
            {
                count = reader.read(tempBuffer);
                if (count == -1)
                {
                    break;
                }
                buffer.append(tempBuffer, 0, count);
            }
            reader.close();
            String encrypted = encrypt(buffer.toString());
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(encrypted);
            writer.flush();
            writer.close();
            return;
        }
        catch(Exception ex) {
            throw new CryptographyException("[ENCRYPT.ERROR] " + ex.toString());
        }
    }

    /**
     * Expects the whole file to be one Base64 string produced by encrypt(File) under the same key.
     */
    public void decrypt(File file) throws CryptographyException
    {
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuffer buffer = new StringBuffer();
            char[] tempBuffer = new char[64 * 1024];
            int count = 0;
            while (true)
            {
                count = reader.read(tempBuffer);
                if (count == -1)
                {
                    break;
                }
                buffer.append(tempBuffer, 0, count);
            }
            reader.close();
            String decrypted = decrypt(buffer.toString());
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(decrypted);
            writer.flush();
            writer.close();
            return;
        }
        catch(Exception ex) {
            throw new CryptographyException("[DECRYPT.ERROR] " + ex.getMessage());
        }
    }

    public SecretKey getKey()
    {
        return key_;
    }

    /**
     * The stream uses this object's shared decrypt cipher, so other decrypt calls on this object
     * should wait until the stream is finished.
     */
    public InputStream decrypt(InputStream input)
    {
        return new CipherInputStream(input, cipherDecrypt);
    }

    /**
     * Bytes written are decrypted before reaching output, and closing the stream writes the final
     * block.
     */
    public OutputStream decrypt(OutputStream output)
    {
        return new CipherOutputStream(output, cipherDecrypt);
    }

    public OutputStream encrypt(OutputStream output)
    {
        return new CipherOutputStream(output, cipherEncrypt);
    }

    public InputStream encrypt(InputStream input)
    {
        return new CipherInputStream(input, cipherEncrypt);
    }

    ////////////////////////////////////////////////////////////////////////////
    private Cipher cipherDecrypt;
    private Cipher cipherEncrypt;
    /**
     * Chooses the algorithm for key generation and cipher creation and sets the setKey size.
     * defaultKey and defaultKeyDES switch it.
     */
    private String algorithm_ = ALGORITHM_AES;
    private SecretKey key_;
}
