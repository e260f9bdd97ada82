/*
 * Holds one equalizer band's index, level and center frequency as a Parcelable. It writes them as
 * three ints in band, level, frequency order, and readFromParcel must read them back in that same
 * order.
 */
package com.talvovo.microphone.bundle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This {Class} performs as EqualizerBand.
 */
public class EqualizerBand implements Parcelable
{
	public static final Parcelable.Creator<EqualizerBand> CREATOR = new Parcelable.Creator<EqualizerBand>()
	{
		public EqualizerBand createFromParcel(Parcel in)
		{
			return new EqualizerBand(in);
		}
		
		public EqualizerBand[] newArray(int size)
		{
			return new EqualizerBand[size];
		}
	};
	
	public short band;
	public short level;
	public int frequency;
	
	public EqualizerBand(Parcel in)
	{
		readFromParcel(in);
	}
	
	public EqualizerBand(short band, short level, int frequency)
	{
		this.band = band;
		this.level = level;
		this.frequency = frequency;
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public void readFromParcel(Parcel in)
	{
		// The two short fields go through writeInt widened to int, and the casts here narrow them
		// back, so values that started as shorts survive unchanged.
		band = (short) in.readInt();
		level = (short) in.readInt();
		frequency = in.readInt();
	}
	
	public String toString()
	{
		// Integer division by 1000 drops any remainder, so a frequency of 1000500 prints as "1000
		// Hz".
		return Integer.toString(frequency / 1000) + " Hz";
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(band);
		dest.writeInt(level);
		dest.writeInt(frequency);
	}
}
