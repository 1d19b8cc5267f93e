/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.tools;

import com.seldevia.fc.common.DfException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reversible encoding of passwords, so that they are not stored in clear.
 */
public final class RegistryPasswordUtils
{
   private static final byte[] KEY = "seldevia.fc.registry".getBytes(StandardCharsets.UTF_8);
   private static final String PREFIX = "DM_ENCR=";

   private RegistryPasswordUtils()
   {
   }

   private static byte[] mask(byte[] data)
   {
      for (int i = 0; i < data.length; i++)
         data[i] ^= KEY[i % KEY.length];
      return data;
   }

   public static String encrypt(String clearText) throws DfException
   {
      if (clearText == null)
         throw new DfException("Nothing to encrypt");
      return PREFIX + Base64.getEncoder().encodeToString(mask(clearText.getBytes(StandardCharsets.UTF_8)));
   }

   public static String decrypt(String encrypted) throws DfException
   {
      if (encrypted == null || !encrypted.startsWith(PREFIX))
         throw new DfException("Not an encrypted value");
      try
      {
         return new String(mask(Base64.getDecoder().decode(encrypted.substring(PREFIX.length()))), StandardCharsets.UTF_8);
      }
      catch (IllegalArgumentException e)
      {
         throw new DfException("Not an encrypted value", e);
      }
   }
}
