package com.tordetec.mobileums.integrate.util;

public class ULAW {
 /**
  * BIAS is 132, and linear2ulaw adds BIAS >> 2, which is 33, to the scaled magnitude.
  */
 static final short BIAS = 0x84;		/* Bias for linear code. */
 static final short CLIP = 8159;

    static short[] seg_uend = { 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF };

    static int[] exp_lut = {0, BIAS, BIAS*3, BIAS*7, BIAS*15, BIAS*31, BIAS*63, BIAS*127};
 
 /**
  * Example: 0xFF complements to 0 with exponent 0 and mantissa 0, and decodes to 0.
  */
 static public short ulaw2linear(byte ulawbyte) {
  short sign, exponent, mantissa, sample;
  ulawbyte = (byte) ~ulawbyte;
  
  
  sign = (short) (ulawbyte & 0x80);	  
  exponent = (short)((ulawbyte >> 4) & 0x07);
  mantissa = (short)((ulawbyte) & 0x0F);
  
  sample = (short)(exp_lut[exponent] + (mantissa << (exponent + 3)));
  
  if (sign!=0) sample = (short) -sample;

  return(sample);

 }
 
 /**
  * Example: 0 becomes 0 after the shift, 33 after the bias, segment 0 and mantissa 0, and 0 ^ 0xFF
  * gives 0xFF.
  */
 static public byte linear2ulaw(short pcm_val) {
  short mask;
  short seg;
  byte uval;

  /* Get the sign and the magnitude of the value. */
  
  pcm_val = (short)(pcm_val >> 2);
  
  // After the shift the smallest input is -8192, so the negated magnitude still fits in a short.
  if (pcm_val < 0) {
   pcm_val = (short) -pcm_val;
   mask = (short)0x7F;
  } else {
   mask = (short)0xFF;
  }

  // The clipped value 8159 plus 33 gives 8192, which is above 0x1FFF. The segment is then 8 and
  // the result is the maximum code for the sign.
  if ( pcm_val > CLIP ) pcm_val = CLIP;		/* clip the magnitude */
  pcm_val += (BIAS >> 2);

  /* Convert the scaled magnitude to segment number. */
  seg = search(pcm_val, seg_uend, (short)8);

  /*
   * Combine the sign, segment, quantization bits;
   * and complement the code word.
   */
  if (seg >= 8) 

  return  (byte) (0x7F ^ mask);

  else {
   uval = (byte) ( seg << 4 | ((pcm_val >> (seg+1)) & 0xF));
   return  (byte) (uval ^ mask);
  }

 } 

 
 /**
  * Returns the index of the first entry not smaller than val, or size if val exceeds every entry.
  * The table must be ascending.
  */
 static  short search(short val, short[] table, short size) {
  short i;

  for (i = 0; i < size; i++) {
   if (val <= table[i]) return i;
  }

  return size;

 }

}
