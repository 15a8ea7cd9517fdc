package unnamed;

/**
 * Fixed-point helpers with 12 fractional bits: 1.0 is 4096, so 2.5 is 10240.
 */
public abstract class FixedMath {

    // Fixed point sine lookup table for 0 to 90 degrees.
    private static final int[] sinTable = {0, 71, 142, 214, 285, 357,
                                       428, 499, 570, 641, 711, 781, 851, 921,
                                       990, 1060, 1128, 1197, 1265, 1333,
                                       1400, 1468, 1534, 1600, 1665, 1730,
                                       1795, 1859, 1922, 1985, 2048, 2109,
                                       2170, 2230, 2290, 2349, 2407, 2464,
                                       2521, 2577, 2632, 2686, 2740, 2793,
                                       2845, 2896, 2946, 2995, 3043, 3091,
                                       3137, 3183, 3227, 3271, 3313, 3355,
                                       3395, 3434, 3473, 3510, 3547, 3582,
                                       3616, 3649, 3681, 3712, 3741, 3770,
                                       3797, 3823, 3849, 3872, 3895, 3917,
                                       3937, 3956, 3974, 3991, 4006, 4020,
                                       4033, 4045, 4056, 4065, 4073, 4080,
                                       4086, 4090, 4093, 4095, 4096};
    /**
     * Constructs a new FixedMath object.  Since the methods
     * are declared static, this constructor is private.
     */
    private FixedMath() {
    }

    /**
     * Convert a true integer to the fixed point equivalent value.
     * @param rhs The value to convert to fixed point.
     * @return A fixed point value.
     */
    public static int toFixed(int rhs) {
        // Overflows for values outside about plus or minus 524287, since only 19 integer bits
        // remain.
        return (rhs << 12);
    }

    /**
     * Convert a string to a fixed point value.
     * @param string a string representation of a floating point number.
     * @return A fixed point value equivalent to the parameter.
     */
    public static int parseFixed(String string) {
        int  intBeforeDecPoint = 0;
        int  intAfterDecPoint  = 0;
        int  fixedIntPart      = 0; 
        int  fixedDecPart      = 0;  
        int  fixed             = 0;
        int  decPointIndex     = 0;
        int  i                 = 0;
        boolean isMinus = false;
        String decimalPart = "-1";
   
        // Throws StringIndexOutOfBoundsException on an empty string.
        if (string.charAt(0)=='-') {
            i = 1;
            isMinus = true;
        }
        decPointIndex = string.indexOf('.');
        if (decPointIndex >= 0) {
            decimalPart = string.substring(decPointIndex + 1, string.length());
            // Pads or cuts the fraction to exactly four digits, so "3.5" gives "5000" and
            // "3.123456" gives "1234".
            while(decimalPart.length() < 4)
                decimalPart += "0";
            if (decimalPart.length() > 4)
                decimalPart = decimalPart.substring(0,4);
        }
        else {
            decPointIndex = string.length();
        }
        intBeforeDecPoint = Integer.parseInt(string.substring(i , decPointIndex));

        fixedIntPart = (intBeforeDecPoint << 12);

        // With no decimal point, decimalPart stays "-1", and (-1 + 1) << 12 yields 0, so the
        // fraction term is zero.
        intAfterDecPoint = Integer.parseInt(decimalPart);
        //add 1 and convert to fixed so that we do not divide 0
        fixedDecPart = ((intAfterDecPoint + 1) << 12);
        //divide by 10000 to scale the four decimal digits below 4096
        fixedDecPart = (fixedDecPart / 10000);

        // Example: "1.5" gives 4096 + (5001 * 4096) / 10000 = 4096 + 2048 = 6144.
        fixed = fixedIntPart + fixedDecPart;

        // The sign is applied after combining, so "-1.5" gives -6144 rather than -4096 + 2048.
        if (isMinus) {
            fixed = -fixed;
        }
        return fixed;
    }

    /**
     * Converts a fixed point value rhs to an integer.
     * @param rhs A fixed point value.
     * @return A true integer equivalent to the fixed point value.
     */
    public static int fixedToInt(int rhs) {
        // Adds half a unit before shifting so the result rounds to nearest, half away from zero.
        // For example, 6144 (1.5) gives 2, -4096 gives -1 and -6144 gives -2.
        if (rhs >= 0) {
           rhs = rhs + 2048;
        }
        else {
           rhs = rhs + 2047; 
        }
        return (rhs >> 12);
    }

    /**
     * Divides two fixed point value, and returns a fixed point value.
     * @param dividend Fixed point value.
     * @param divisor Fixed point value.
     * @return A fixed point value result of fixed / fixed.
     */
    public static int div(int dividend, int divisor) {
        boolean negative = false;
        int shift = 0;
        int quotient = 0;

        // Divisor 0 reaches the integer branch and throws ArithmeticException.
        if (divisor == 4096) {// /1.0
            return dividend;
        }
        // A whole-number divisor allows a plain integer divide, with no risk of shifting the
        // dividend.
        if ((divisor & 0xFFF) == 0) {// /int
            return dividend/(divisor >> 12);
        }
        if (dividend < 0) {
            dividend = -dividend;
            negative = !negative;
        }
        if (divisor < 0) {
            divisor = -divisor;
            negative = !negative;
        }
        //We dont want to get too close to the maximum integer so
        //lets trim back some of those digits!
        if (dividend > 413695)
            shift = 3;        
        if (dividend > 4100095)
            shift = 4;
        if (dividend > 8257535)
            shift = 6;
        if (dividend > 32833535)
            shift = 8;
        if (dividend > 132120575)
            shift = 10;
        if (shift > 0) {
            // Adds half of 2^shift to both operands so the right shift rounds instead of
            // truncating.
            int round = ((1 << (shift - 1)));
            dividend = dividend + round;
            divisor = divisor + round;
        }
        quotient = (int) (((long) dividend << (12 - shift)) / (divisor >> shift));
        if (negative)
            return -quotient;
        return quotient;
    }

    /**
     * Multiplies two fixed point value, and returns a fixed point value.
     * @param multiplicand Fixed point value.
     * @param multiplier Fixed point value.
     * @return Fixed point value result of fixed * fixed.
     */
    public static int mul(int multiplicand, int multiplier) {
        boolean negative = false;
        int shift = 0;
        int product = 0;
        int al = 0;
        int ah = 0;
        int bl = 0;
        int bh = 0;
        int round = 0;
        // If either operand has no fraction, a single integer multiply gives the exact fixed
        // result. For example, 2.0 * 1.5 = 2 * 6144 = 12288.
        if ((multiplicand & 0xFFF) == 0) {// multiplicand is int
            return (multiplicand >> 12) * multiplier;
        }
        if ((multiplier & 0xFFF) == 0) {// multiplier is int
            return multiplicand * (multiplier >> 12);
        }
        // The sign is recorded and both operands are made positive so the masks and shifts below
        // work on magnitudes only.
        if (((multiplicand < 0) && (multiplier > 0)) ||
            ((multiplicand > 0) && (multiplier < 0))) {
            negative = true;
        }
        if (multiplicand < 0)
            multiplicand = -multiplicand;  
        if (multiplier < 0)
            multiplier = -multiplier; 
        //Lets trim back some of those extra digits!
        //If any number is close to being too big, then reduce both!
        if (multiplicand > 413695 | multiplier > 413695)
            shift = 2;
        if (multiplicand > 4100095 | multiplier > 4100095)
            shift = 4;
        if (multiplicand > 41025535 | multiplier > 41025535)
            shift = 6;

        if (shift > 0) {
            // Half of 2^shift rounds the shifted fractions of the cross terms alone.
            round = ((1 << (shift - 1)));
        }
        al = multiplicand & 0xFFF;  // mask off the non-integer part
        ah = multiplicand & ~0xFFF; // mask off the integer part
        bl = multiplier & 0xFFF;    // mask off the non-integer part
        bh = multiplier & ~0xFFF;   // mask off the integer part

        // The product is split as (ah + al)(bh + bl): int*int, frac*frac, and two cross terms. The
        // ah*bh term is computed from the integer parts directly.
        product =  ((((multiplicand >> 12) * (multiplier >> 12)) << 12) + //int*int
                     ((al * bl)>> 12) +                       
                     ((ah >> shift) * ((bl + round) >> shift) >> (12 - (shift << 1))) +
                     (((al + round) >> shift) * (bh >> shift) >> (12 - (shift << 1)))
                    );

        // A negative product after working on magnitudes means the int wrapped.
        if (product < 0)
            throw new ArithmeticException("Overflow");
        if (negative)
            product = -product;
        return product;
    }

    /**
     * Adds two fixed point values, and returns a fixed point value.
     * @param rhs Fixed point value.
     * @param lhs Fixed point value.
     * @return Fixed point value result of fixed + fixed.
     */
    public static int add(int rhs, int lhs) {
        return rhs + lhs;
    }

    /**
     * Subtracts two fixed point values, and
     * returns a fixed point value rhs - lhs.
     * @param rhs Fixed point value.
     * @param lhs Fixed point value.
     * @return Fixed point value result of fixed - fixed.
     */
    public static int subtract(int rhs, int lhs) {
        return rhs - lhs;
    }

    /**
     * Converts a value to a positive fixed point value.
     * @param rhs A fixed point value. 
     * @return Fixed point value.
     */
    private static int abs(int rhs) {
        if (rhs < 0)
            return -rhs;
        return rhs;
    }

    /**
     * Determine square root of a fixed point value.
     * @param rhs A fixed point value.
     * @return Fixed point value of the square root of rhs.
     */
    public static int sqrt(int rhs) {
        int temp;
        int sqrt = rhs;
        int iterations = 8;
        // Larger inputs get more Newton steps because the starting guess (rhs + 1) / 2 is farther
        // from the root.
        if (rhs > 409600)
            iterations = 12;
        if (rhs > 4096000)
            iterations = 16;

        if (sqrt < 0) 
            throw new ArithmeticException("Input Error");
        if (sqrt == 0) 
            return 0;
        // Newton iteration x = (x + n / x) / 2, starting from the midpoint of n and 1.0.
        temp = (sqrt + 4096) >> 1;
        for (int i = 0; i < iterations; i++) {
            temp = (temp + div(sqrt, temp)) >> 1;
        }
        if (temp < 0)
            throw new ArithmeticException("Overflow");
        return temp;
    }

    /**
     * Determine sin of a integer angle value.
     * <p>
     * It uses a sin Lookup table.
     * @param rhs An angle integer
     * @return Fixed point value of the sin result.
     */
    public static int sin(int rhs) {
        int angle            = rhs;
        int portion          = 0;
        int decimalportion   = 0;
        int portionposition  = 0;
        int sign             = 0;
        int returnvalue      = 0;
        // Angles are in fixed-point radians: 25736 is about 2 pi * 4096, and 6434 is about pi / 2.
        while (angle < 0)
            angle = angle + 25736;
        if (angle > 25736) 
            angle = angle % 25736;
        // Divides by 71.4, which is one degree in these units, so portion is whole degrees. For
        // example, 6434 gives 90.
        portion = (angle * 10) / 714;
        if ((angle==0)||(angle==6434)||(angle==12868)||(angle==19302)||(angle==25736)) {
            decimalportion = 0;
        }
        else {
            portionposition = portion * 10;
            //normaliztion to 100 - divide by 7.14 multiply by 10 == devide by .714
            //lets do that in on go as one multiply and divide
            decimalportion = (angle * 100) / 714;
            decimalportion = decimalportion - portionposition;
        }
        // Folds any 0 to 360 degree value onto 0 to 90 using sin symmetry, keeping the sign
        // separately. A mirrored angle mirrors its tenths too, so 95.5 folds to 84.5.
        if (portion <=  90)
            sign = 1;
        if ((portion > 90)&&(portion <=180)) {
            portion = 180-portion;
            sign = 1;
            if ((decimalportion > 0)&&(portion > 0)) {
                portion--;
                decimalportion = 10 - decimalportion;
            }
        }
        if ((portion > 180)&&(portion <=270)) {
            portion = portion - 180;
            sign = -1;
        }
        if (portion > 270) {
            portion = 360-portion;
            sign = -1;
            if ((decimalportion > 0)&&(portion > 0)) {
                portion--;
                decimalportion = 10 - decimalportion;
            }
        }
        if (sign > 0) {
            returnvalue = sinLookup(portion, decimalportion);
        }
        else {
            returnvalue = -sinLookup(portion, decimalportion);
        }
        return returnvalue;
    }

    private static int sinLookup(int portion, int decimalportion) {
        // Interpolates linearly between table entries in tenths. At 90 degrees there is no next
        // entry, so the table value is returned as is.
        if ((decimalportion > 0)&&(decimalportion < 10)&&(portion < 90)) {
            return  (sinTable[portion] + 
                    (((sinTable[portion + 1]-sinTable[portion])/10) *
                    decimalportion));
        }
        else {
            return sinTable[portion];
        }
    }
    /**
     * Determine cos of a integer angle value.
     * @param rhs An angle integer
     * @return Fixed point value of the cos result.
     */
    public static int cos(int rhs) {
        // 6435 is a quarter turn in these angle units, so cos(x) = sin(x + pi / 2).
        int angle   = rhs + 6435; //add 90 degrees to its sin
        return sin(angle);
    }
    /**
     * Determine the arcTan of a fixed point value.
     * 
     * Most of the time it results in the same value as the angle that you
     * setup the Sin or Cos against, however if the wrong tan is inputed,
     * it will return the most likely Tan.
     * @param rhs A fixed point value.
     * @return Fixed point value of the arcTan of rhs.
     */
    public static int arcTan(int rhs) {
        int temp    = 0;
        int negativeTest = 0;
        int index = 0;
        int prevdelta = sinTable.length;
        int delta = 0;
        // tan to sin conversion: sin = t / sqrt(1 + t^2), which lets the sine table be searched.
        temp = div(rhs, sqrt(4096 + mul(rhs, rhs)));
        //sorry, no sin larger than 1 allowed!
        if (temp < 0)
            negativeTest = 1;
        if (abs(temp) > 4096) {
            throw new ArithmeticException("Input error");
        }
        temp = abs(temp);
        // Nearest-entry search over the table, so the result is quantised to whole degrees.
        for (int i = 0;i < sinTable.length; i++) {
            delta = abs(temp-sinTable[i]);
            if (delta < prevdelta) {
                prevdelta = delta;
                index = i;
            }
        }
        // Each index is one degree, and 72 is roughly one degree in fixed-point radians. For
        // example, index 90 gives 6480.
        if (negativeTest == 1)
            return -(index * 72);
        else 
            return (index * 72);
    }
}
