package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The fixed-point rules that play rests on: the slider, strip and countdown timers and the
 * rotor's flight tables.
 */
public class FixedMathTest {

    @Test
    public void negativeValuesRoundToNearest() {
        assertEquals(-1, FixedMath.fixedToInt(FixedMath.toFixed(-1)));
        assertEquals(-2, FixedMath.fixedToInt(FixedMath.parseFixed("-1.5")));
    }

    @Test
    public void quotientsAndProductsOfFractionsStayExact() {
        // 200 / 1.5 = 133.33; 200000 / 1.5 = 133333.33; 150.5 * 1.25 = 188.125
        assertEquals(546133, FixedMath.div(FixedMath.toFixed(200), FixedMath.parseFixed("1.5")), 4);
        assertEquals(133333, FixedMath.fixedToInt(FixedMath.div(FixedMath.toFixed(200000), FixedMath.parseFixed("1.5"))));
        assertEquals(770560, FixedMath.mul(FixedMath.parseFixed("150.5"), FixedMath.parseFixed("1.25")), 2);
    }

    @Test
    public void sineMirrorsTheFractionOfADegree() {
        // 175.5 and 355.5 degrees (71.4 units a degree) have the sine of 4.5 degrees, 0.0785
        assertEquals(321, FixedMath.sin(12531), 4);
        assertEquals(-321, FixedMath.sin(25383), 4);
    }
}
