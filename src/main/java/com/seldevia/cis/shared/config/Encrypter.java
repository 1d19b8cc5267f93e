package com.seldevia.cis.shared.config;

/**
 * Encryption interface
 * 
 */
public interface Encrypter
{
   /**
    * Encrypt the given string.
    * 
    * @param string
    * @return an encrypted string
    * @throws IllegalArgumentException if a problem occurs
    */
   String encrypt(String string) throws IllegalArgumentException;

   /**
    * Decrypt the string given in param
    * 
    * @param encryptedString the encrypted string
    * @return the decrypted string
    * @throws IllegalArgumentException
    */
   String decrypt(String encryptedString) throws IllegalArgumentException;
}
