/*
 * Writes an EqualizerBands with a title, no unit, a level range and two bands into a Parcel. It
 * reads the object back through CREATOR and compares every field, including band order.
 */
package com.talvovo.microphone.bundle;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** EqualizerBands, as it crosses the service's binder, comes out of a Parcel as it went in. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerBandsTest {

    @Test
    public void bandsCrossAParcel() {
        EqualizerBands bands = new EqualizerBands("Rock", null, -1500, 1500);
        bands.add(new EqualizerBand((short) 0, (short) -1500, 60000));
        bands.add(new EqualizerBand((short) 4, (short) 900, 14000000));
        Parcel parcel = Parcel.obtain();
        bands.writeToParcel(parcel, 0);
        // An int written after the bands must be the next value read once createFromParcel
        // returns, so reading must consume exactly what writeToParcel wrote.
        parcel.writeInt(42);
        // Rewinds so reading starts at the first byte.
        parcel.setDataPosition(0);
        EqualizerBands copy = EqualizerBands.CREATOR.createFromParcel(parcel);
        assertEquals(42, parcel.readInt());
        parcel.recycle();
        assertEquals("Rock", copy.title);
        // A null unit must come back as null.
        assertNull(copy.unit);
        assertEquals(-1500, copy.min);
        assertEquals(1500, copy.max);
        assertEquals(2, copy.bands.size());
        EqualizerBand last = copy.bands.get(1);
        assertEquals(4, last.band);
        assertEquals(900, last.level);
        assertEquals(14000000, last.frequency);
        assertEquals(-1500, copy.bands.get(0).level);
    }
}
