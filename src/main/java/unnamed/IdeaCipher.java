/*
 * Decrypts hex-encoded text with an IDEA-style 64-bit block cipher under a 16-byte key set
 * beforehand with setKey. decrypt hex-decodes the input and hands it to processBlocks, which pads
 * it to 8-byte blocks and treats each block on its own. For every block it expands the key into 52
 * subkeys with expandKey and inverts them for decryption. It then runs eight rounds and an output
 * step, built from addition mod 65536, XOR and mulMod.
 */
package unnamed;

public final class IdeaCipher {
   /**
    * Holds the bytes from the last setKey call and stays null until then; decrypt reads it.
    */
   private byte[] key;

   /**
    * Right-pads the string with '0' characters to 16 chars or cuts it to 16, then keeps its bytes
    * in the platform charset, so non-ASCII text can give more than 16 bytes. The stored array
    * itself is returned.
    */
   public final byte[] setKey(String keyStr) {
      int keyLen;
      if((keyLen = keyStr.length()) < 16) {
         for(int i = 0; i < 16 - keyLen; ++i) {
            keyStr = keyStr.concat("0");
         }
      } else {
         keyStr = keyStr.substring(0, 16);
      }

      this.key = keyStr.getBytes();
      return this.key;
   }

   /**
    * On any exception, such as a null key, bad hex or fewer than six decoded chars, the trace is
    * printed and "" is returned.
    */
   public final String decrypt(String encryptedStr) {
      String result = "";

      try {
         // The input's own bytes are the hex digits; each pair becomes one ciphertext byte.
         String decrypted = new String(processBlocks(this.key, hexToBytes(encryptedStr.getBytes()), false));
         int endIdx = decrypted.length() - 6;
         // Drops the final six characters of the decoded text.
         decrypted = decrypted.substring(0, endIdx);
         return decrypted;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   private static int readUnsignedShort(byte[] data, int offset) {
      // Big-endian: bytes 0x12,0x34 give 0x1234; masking stops sign extension of negative bytes.
      return ((data[offset] << 8) & '\uff00') + (data[offset + 1] & 255);
   }

   private static void writeUnsignedShort(int value, byte[] data, int offset) {
      // Only the low 16 bits are kept, so a sum such as v2 + subkey is reduced mod 65536 here.
      data[offset] = (byte)(value >>> 8);
      data[offset + 1] = (byte)value;
   }

   /**
    * Multiplies mod 65537 with 0 standing for 65536. Since 65536 ≡ -1, a zero operand gives 65537
    * - other.
    */
   private static int mulMod(int a, int b) {
      int result;
      if(a == 0) {
         result = 65537 - b;
      } else if(b == 0) {
         result = 65537 - a;
      } else {
         // The product of two 16-bit values fits in 32 bits, so even when it overflows int, the
         // unsigned shift still reads the right high half.
         int product = a * b;
         int low = product & '\uffff';
         int high = product >>> 16;
         // high*65536 + low ≡ low - high mod 65537; if negative, adding 65537 wraps to +1 after
         // masking. Example: 2*32768 gives low 0, high 1, result 0, meaning 65536.
         result = low - high + (low < high?1:0);
      }

      return result & '\uffff';
   }

   private int[] expandKey(byte[] keyBytes) {
      int[] subKeys = new int[52];
      // Shorter keys are right-aligned behind zero bytes.
      if(keyBytes.length < 16) {
         byte[] padded = new byte[16];
         System.arraycopy(keyBytes, 0, padded, 16 - keyBytes.length, keyBytes.length);
         keyBytes = padded;
      }

      for(int i = 0; i < 8; ++i) {
         subKeys[i] = readUnsignedShort(keyBytes, i << 1);
      }

      // Each group of eight subkeys is the 128-bit key rotated 25 bits left from the previous
      // group. For example, subKeys[8] is the low 7 bits of word 1 followed by the top 9 bits of
      // word 2.
      for(int i = 8; i < 52; ++i) {
         if((i & 7) < 6) {
            subKeys[i] = (subKeys[i - 7] & 127) << 9 | subKeys[i - 6] >> 7;
            subKeys[i] &= '\uffff';
         } else if((i & 7) == 6) {
            subKeys[i] = (subKeys[i - 7] & 127) << 9 | subKeys[i - 14] >> 7;
            subKeys[i] &= '\uffff';
         } else {
            subKeys[i] = (subKeys[i - 15] & 127) << 9 | subKeys[i - 14] >> 7;
            subKeys[i] &= '\uffff';
         }
      }

      return subKeys;
   }

   /**
    * Extended Euclid mod 65537. Inputs 0 and 1 are their own inverses, as 65536 ≡ -1.
    */
   private static int mulInverse(int key) {
      if(key < 2) {
         return key;
      } else {
         int a2 = 1;
         int a3 = 65537 / key;
         int a = 65537 % key;

         while(a != 1) {
            int r = key / a;
            key %= a;
            a2 = a2 + a3 * r & '\uffff';
            if(key == 1) {
               return a2;
            }

            r = a / key;
            a %= key;
            a3 = a3 + a2 * r & '\uffff';
         }

         return 1 - a3 & '\uffff';
      }
   }

   /**
    * Always adds 1 to blockSize bytes, each holding the pad count. For example, 5 bytes with block
    * 8 get three bytes of 3, and 16 bytes get a whole extra block of 16s.
    */
   private static byte[] padToBlock(byte[] data, int blockSize) {
      int originalLength = data.length;
      int padding = blockSize - originalLength % blockSize;
      byte[] padded = new byte[originalLength + padding];
      System.arraycopy(data, 0, padded, 0, originalLength);

      for(int i = originalLength; i < originalLength + padding; ++i) {
         padded[i] = (byte)padding;
      }

      return padded;
   }

   private byte[] processBlocks(byte[] keyData, byte[] data, boolean encrypt) {
      // A 16-byte key grows to 32 bytes here, but only its first 16 are copied per block.
      byte[] keyBlock16 = padToBlock(keyData, 16);
      byte[] data8 = padToBlock(data, 8);
      int blockCount = data8.length / 8;
      byte[] result = new byte[data8.length];

      for(int blockIdx = 0; blockIdx < blockCount; ++blockIdx) {
         // The schedule is rebuilt for every block, and blocks do not affect each other.
         byte[] key = new byte[16];
         byte[] dataIn = new byte[8];
         System.arraycopy(keyBlock16, 0, key, 0, 16);
         System.arraycopy(data8, blockIdx << 3, dataIn, 0, 8);
         // the inverted (decryption) key schedule is always used, whatever the flag says
         int mode = 0;
         int[] subKeys;
         if(mode == 0) {
            int keyPos = 0;
            // The decryption schedule is filled from the end backward. It reverses the round
            // order, inverts the multiplicative keys and negates the additive ones. In the inner
            // rounds the two additive keys swap places.
            int subKeyIdx = 52;
            int[] tmpKeys = this.expandKey(key);
            subKeys = new int[52];
            int firstInv = mulInverse(tmpKeys[keyPos++]);
            int firstNeg1 = 0 - tmpKeys[keyPos++] & '\uffff';
            int firstNeg2 = 0 - tmpKeys[keyPos++] & '\uffff';
            int firstInv2 = mulInverse(tmpKeys[keyPos++]);
            subKeys[--subKeyIdx] = firstInv2;
            subKeys[--subKeyIdx] = firstNeg2;
            subKeys[--subKeyIdx] = firstNeg1;
            subKeys[--subKeyIdx] = firstInv;

            for(int round = 1; round < 8; ++round) {
               int k1 = tmpKeys[keyPos++];
               int k2 = tmpKeys[keyPos++];
               subKeys[--subKeyIdx] = k2;
               subKeys[--subKeyIdx] = k1;
               int invKey = mulInverse(tmpKeys[keyPos++]);
               int negKey1 = 0 - tmpKeys[keyPos++] & '\uffff';
               int negKey2 = 0 - tmpKeys[keyPos++] & '\uffff';
               int invKey2 = mulInverse(tmpKeys[keyPos++]);
               subKeys[--subKeyIdx] = invKey2;
               subKeys[--subKeyIdx] = negKey1;
               subKeys[--subKeyIdx] = negKey2;
               subKeys[--subKeyIdx] = invKey;
            }

            int lastK1 = tmpKeys[keyPos++];
            int lastK2 = tmpKeys[keyPos++];
            subKeys[--subKeyIdx] = lastK2;
            subKeys[--subKeyIdx] = lastK1;
            int lastInv = mulInverse(tmpKeys[keyPos++]);
            int lastNeg1 = 0 - tmpKeys[keyPos++] & '\uffff';
            int lastNeg2 = 0 - tmpKeys[keyPos++] & '\uffff';
            int lastInv2 = mulInverse(tmpKeys[keyPos]);
            subKeys[--subKeyIdx] = lastInv2;
            subKeys[--subKeyIdx] = lastNeg2;
            subKeys[--subKeyIdx] = lastNeg1;
            subKeys[--subKeyIdx] = lastInv;
         } else {
            subKeys = this.expandKey(key);
         }

         byte[] output = new byte[8];
         int keyIdx = 0;
         int v0 = readUnsignedShort(dataIn, 0);
         int v1 = readUnsignedShort(dataIn, 2);
         int v2 = readUnsignedShort(dataIn, 4);
         int v3 = readUnsignedShort(dataIn, 6);

         for(int round = 0; round < 8; ++round) {
            int ka0 = subKeys[keyIdx++];
            v0 = mulMod(v0, ka0);
            int ka1 = subKeys[keyIdx++];
            v1 += ka1;
            v1 &= '\uffff';
            int ka2 = subKeys[keyIdx++];
            v2 += ka2;
            v2 &= '\uffff';
            int ka3 = subKeys[keyIdx++];
            v3 = mulMod(v3, ka3);
            // The mixing step that uses ka4 and ka5 gives a and b. Both are XORed into all four
            // words, and the inner pair swaps.
            int a = v2 ^ v0;
            int b = v1 ^ v3;
            int ka4 = subKeys[keyIdx++];
            a = mulMod(a, ka4);
            b += a;
            b &= '\uffff';
            int ka5 = subKeys[keyIdx++];
            b = mulMod(b, ka5);
            a += b;
            a &= '\uffff';
            v0 ^= b;
            v3 ^= a;
            int tmp = v1 ^ a;
            v1 = b ^ v2;
            v2 = tmp;
         }

         // Undoes the last round's swap of v1 and v2 while applying the final four subkeys.
         writeUnsignedShort(mulMod(v0, subKeys[keyIdx++]), output, 0);
         writeUnsignedShort(v2 + subKeys[keyIdx++], output, 2);
         writeUnsignedShort(v1 + subKeys[keyIdx++], output, 4);
         writeUnsignedShort(mulMod(v3, subKeys[keyIdx]), output, 6);
         System.arraycopy(output, 0, result, blockIdx << 3, 8);
      }

      return result;
   }

   /**
    * Odd length throws. Each digit pair is parsed base 16, so "ff" becomes byte -1, and a non-hex
    * pair throws NumberFormatException.
    */
   private static byte[] hexToBytes(byte[] hexArray) {
      if(hexArray.length % 2 != 0) {
         throw new IllegalArgumentException("Length Not Double Num");
      } else {
         byte[] bytes = new byte[hexArray.length / 2];

         for(int i = 0; i < hexArray.length; i += 2) {
            String hex = new String(hexArray, i, 2);
            bytes[i / 2] = (byte)Integer.parseInt(hex, 16);
         }

         return bytes;
      }
   }
}
