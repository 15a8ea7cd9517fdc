/*
 * Fixed-point arithmetic with 12 fraction bits, so 4096 is 1.0: conversion, parsing, rounding,
 * multiply, divide, square root and table-based sine, cosine and arctangent. mul and div take a
 * fast path for whole-number operands and otherwise shift operands down by amounts chosen from
 * their size. sqrt builds on div, cos on sin, and atan on mul, sqrt, div and the same sine table.
 * Errors are reported by throwing ArithmeticException.
 */
package unnamed;

public abstract class MathUtil {

   /**
    * Sine samples for steps 0 to 90 in the same 4096 scale, ending at 1.0; sin interpolates
    * between them and atan searches them.
    */
   private static final int[] sineTable = new int[]{
         0, 71, 142, 214, 285, 357, 428, 499, 570, 641,
         711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333,
         1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985,
         2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
         2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091,
         3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510,
         3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823,
         3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
         4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095,
         4096
   };

   private MathUtil() {
   }

   public static int toFixed(int number) {
      // Values beyond 524287 overflow; 3 gives 12288.
      return number << 12;
   }

   public static int parseFixed(String string) {
      byte isNegative = 0;
      if (string.charAt(0) == 45) {
         isNegative = 1;
      }

      // With no decimal point this stays -1, and the +1 in the fraction step makes it contribute
      // 0.
      String decimalPart = "-1";
      int decimalPointIndex = string.indexOf(46);
      int integerEndIndex;
      if (decimalPointIndex >= 0) {
         // The fraction is padded or cut to exactly four digits, so it is read in ten-thousandths.
         for (decimalPart = string.substring(decimalPointIndex + 1, string.length()); decimalPart.length() < 4; decimalPart = decimalPart + "0") {
         }

         if (decimalPart.length() > 4) {
            decimalPart = decimalPart.substring(0, 4);
         }

         integerEndIndex = decimalPointIndex;
      } else {
         integerEndIndex = string.length();
      }

      // The sign is stripped first and applied at the end. For "-1.5", "1" gives 4096, the
      // fraction "5000" adds (5001 << 12) / 10000 = 2048, and the result is -6144.
      int fixedValue = Integer.parseInt(string.substring(isNegative, integerEndIndex)) << 12;
      int fractionDigits = Integer.parseInt(decimalPart);
      fixedValue += (fractionDigits + 1 << 12) / 10000;
      if (isNegative == 1) {
         fixedValue = -fixedValue;
      }

      return fixedValue;
   }

   /**
    * Rounds half away from zero: 6144 (1.5) gives 2, -4096 gives -1 and -6144 gives -2.
    */
   public static int toInt(int value) {
      if (value >= 0) {
         value += 2048;
      } else {
         value += 2047;
      }

      return value >> 12;
   }

   public static int div(int dividend, int divisor) {
      // A divisor of 1.0 returns the dividend. A whole-number divisor divides by its integer part,
      // so div(12288, 8192) is 12288 / 2 = 6144, and a zero divisor throws there.
      if (divisor == 4096) {
         return dividend;
      } else if ((divisor & 4095) == 0) {
         return dividend / (divisor >> 12);
      } else {
         boolean resultIsNegative = false;
         if (dividend < 0) {
            dividend = -dividend;
            resultIsNegative = true;
         }

         if (divisor < 0) {
            divisor = -divisor;
            if (resultIsNegative) {
               resultIsNegative = false;
            } else {
               resultIsNegative = true;
            }
         }

         // Larger dividends lose maxShift bits from the divisor, after half of 2^maxShift is added
         // to both operands, while the dividend is shifted left by only 12 - maxShift, keeping the
         // 4096 scale of the quotient.
         int maxShift = 0;
         if (dividend > 413695) {
            maxShift = 3;
         }

         if (dividend > 4100095) {
            maxShift = 4;
         }

         if (dividend > 8257535) {
            maxShift = 6;
         }

         if (dividend > 32833535) {
            maxShift = 8;
         }

         if (dividend > 132120575) {
            maxShift = 10;
         }

         if (maxShift > 0) {
            int round = 1 << maxShift - 1;
            dividend += round;
            divisor += round;
         }

         int maxResultShift = 12 - maxShift;
         divisor >>= maxShift;
         // div(4096, 6144) takes this path with maxShift 0: (4096 << 12) / 6144 = 2730, about
         // 0.667.
         int result = (int) (((long) dividend << maxResultShift) / divisor);
         if (resultIsNegative) {
            result = -result;
         }

         return result;
      }
   }

   public static int mul(int number1, int number2) {
      // A whole-number operand multiplies directly: mul(12288, 6144) is 3 * 6144 = 18432 (4.5).
      if ((number1 & 4095) == 0) {
         return (number1 >> 12) * number2;
      } else if ((number2 & 4095) == 0) {
         return number1 * (number2 >> 12);
      } else {
         boolean resultIsNegative = false;
         if (number1 < 0 && number2 > 0 || number1 > 0 && number2 < 0) {
            resultIsNegative = true;
         }

         if (number1 < 0) {
            number1 = -number1;
         }

         if (number2 < 0) {
            number2 = -number2;
         }

         int maxShift = 0;
         if (number1 > 413695 || number2 > 413695) {
            maxShift = 2;
         }

         if (number1 > 4100095 || number2 > 4100095) {
            maxShift = 4;
         }

         if (number1 > 41025535 || number2 > 41025535) {
            maxShift = 6;
         }

         int round = 0;
         if (maxShift > 0) {
            // Half of 2^maxShift rounds the shifted fractions of the cross terms alone.
            round = 1 << maxShift - 1;
         }

         // The magnitudes are split into whole and fraction parts and the four partial products
         // are summed. For 1.5 * 1.5 (6144 each): 1 * 1 << 12 = 4096, 2048 * 2048 >> 12 = 1024,
         // and each cross term is 2048, giving 9216 (2.25).
         int integerPart1 = number1 >> 12;
         int fractionalPart1 = number1 & 4095;
         int integerPart2 = number2 >> 12;
         int fractionalPart2 = number2 & 4095;
         int fractionBits = 12;
         int result = integerPart1 * integerPart2 << fractionBits;
         result += fractionalPart1 * fractionalPart2 >> fractionBits;
         // Cross terms are pre-shifted to avoid overflow
         result += ((number1 & -4096) >> maxShift) * (fractionalPart2 + round >> maxShift) >> fractionBits - (maxShift << 1);
         result += (fractionalPart1 + round >> maxShift) * ((number2 & -4096) >> maxShift) >> fractionBits - (maxShift << 1);
         // A sum that wraps past the int range turns negative and is reported as overflow before
         // the sign is restored.
         if (result < 0) {
            throw new ArithmeticException("Overflow");
         } else {
            if (resultIsNegative) {
               result = -result;
            }

            return result;
         }
      }
   }

   public static int add(int firstNumber, int secondNumber) {
      return firstNumber + secondNumber;
   }

   public static int sub(int firstNumber, int secondNumber) {
      return firstNumber - secondNumber;
   }

   private static int abs(int n) {
      if (n < 0) {
         n = -n;
      }

      return n;
   }

   public static int sqrt(int number) {
      // Newton's method starts from (number + 1.0) / 2 and runs a fixed 8, 12 or 16 rounds, more
      // for inputs above 100.0 and above 1000.0. For 4.0 (16384) the guess goes 10240, 8396 and on
      // toward 8192.
      byte iterations = 8;
      if (number > 409600) {
         iterations = 12;
      }

      if (number > 4096000) {
         iterations = 16;
      }

      if (number < 0) {
         throw new ArithmeticException("Input Error");
      } else if (number == 0) {
         return 0;
      } else {
         int guess = number + 4096 >> 1;

         for (int i = 0; i < iterations; ++i) {
            guess += div(number, guess);
            guess >>= 1;
         }

         if (guess < 0) {
            throw new ArithmeticException("Overflow");
         } else {
            return guess;
         }
      }
   }

   public static int sin(int angle) {
      // One full turn in this scale. Negative angles get whole turns added and larger ones are
      // reduced modulo, while exactly one turn is kept and reads as step 360.
      int maxTrigAngle = 25736;
      int normalizedAngle;
      for (normalizedAngle = angle; normalizedAngle < 0; normalizedAngle += maxTrigAngle) {
      }

      if (normalizedAngle > maxTrigAngle) {
         normalizedAngle %= maxTrigAngle;
      }

      // Each step is 71.4 units, and fractionalStep is the tenths between steps. For 4096 (1.0)
      // this gives step 57 and tenths 573 - 570 = 3, interpolated from 3434 and 3473 to 3443.
      int lowerIndex = (normalizedAngle * 10) / 714;
      int fractionalStep = normalizedAngle * 100 / 714 - lowerIndex * 10;
      // Rounding would otherwise leave a tenth at the exact quarter points: 6434 yields step 90
      // with tenth 1, which is forced to 0 so it reads exactly 4096.
      if (normalizedAngle == 0 || normalizedAngle == maxTrigAngle / 4 || normalizedAngle == maxTrigAngle / 2
            || normalizedAngle == maxTrigAngle - maxTrigAngle / 4 || normalizedAngle == maxTrigAngle) {
         fractionalStep = 0;
      }

      // Only steps 0 to 90 are stored; the other quadrants mirror and negate them. A mirrored
      // step mirrors its tenths too, so step 95.5 reads step 84.5.
      boolean mirror = fractionalStep > 0 && lowerIndex % 180 != 0;
      if (lowerIndex <= 90) {
         return interpolateSine(lowerIndex, fractionalStep);
      } else if (lowerIndex <= 180) {
         return mirror ? interpolateSine(179 - lowerIndex, 10 - fractionalStep) : interpolateSine(180 - lowerIndex, fractionalStep);
      } else {
         return lowerIndex <= 270 ? -interpolateSine(lowerIndex - 180, fractionalStep) : mirror ? -interpolateSine(359 - lowerIndex, 10 - fractionalStep) : -interpolateSine(360 - lowerIndex, fractionalStep);
      }
   }

   private static int interpolateSine(int sineTableIndex, int fractionPart) {
      // The difference is divided by 10 before scaling, so it is truncated first; index 90 and
      // whole steps read the table directly.
      if (fractionPart > 0 && fractionPart < 10 && sineTableIndex < 90) {
         int lowerSineValue = sineTable[sineTableIndex];
         int upperSineValue = sineTable[sineTableIndex + 1];
         return lowerSineValue + (upperSineValue - lowerSineValue) / 10 * fractionPart;
      } else {
         return sineTable[sineTableIndex];
      }
   }

   public static int cos(int radianValue) {
      // One more than a quarter turn (25736 / 4 = 6434), so cos(0) reads sin at step 90, which is
      // 4096.
      int phaseShiftVal = 6435;
      return sin(radianValue + phaseShiftVal);
   }

   public static int atan(int tangent) {
      // sine is tangent / sqrt(1 + tangent * tangent), matched to the nearest table entry. The
      // result is 72 per step, at most 72 * 90 = 6480.
      int tangentSquared = mul(tangent, tangent);
      // For atan(4096): tangentSquared is 4096, the denominator about 5792, and the sine 2896,
      // which matches entry 45 exactly, giving 3240.
      int denominator = sqrt(4096 + tangentSquared);
      int sine = div(tangent, denominator);
      byte isNegative = 0;
      if (sine < 0) {
         isNegative = 1;
      }

      if (abs(sine) > 4096) {
         throw new ArithmeticException("Input error");
      } else {
         sine = abs(sine);
         int closestAngleIndex = 0;
         int minimum = sineTable.length;

         // The strict comparison keeps the lower index on a tie.
         for (int i = 0; i < sineTable.length; ++i) {
            int difference = sine - sineTable[i];
            difference = abs(difference);
            if (difference < minimum) {
               minimum = difference;
               closestAngleIndex = i;
            }
         }

         if (isNegative != 0) {
            return -(72 * closestAngleIndex);
         } else {
            return 72 * closestAngleIndex;
         }
      }
   }
}
