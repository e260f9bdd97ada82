/*
 * Groups a title, a unit, a min..max level range and a list of EqualizerBand into one Parcelable.
 * It writes two strings, two ints and then the typed list. readFromParcel reads them back in that
 * exact order into the list made by the no-argument constructor.
 */
package com.talvovo.microphone.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * This {Class} performs as EqualizerBands.
 */
public class EqualizerBands implements Parcelable
{
	public static final Parcelable.Creator<EqualizerBands> CREATOR = new Parcelable.Creator<EqualizerBands>()
	{
		public EqualizerBands createFromParcel(Parcel in)
		{
			return new EqualizerBands(in);
		}
		
		public EqualizerBands[] newArray(int size)
		{
			return new EqualizerBands[size];
		}
	};

	public String title;
	public String unit;
	public int min;
	public int max;
	public List<EqualizerBand> bands;
	
	public EqualizerBands()
	{
		bands = new ArrayList<EqualizerBand>();
	}
	
	public EqualizerBands(Parcel in)
	{
		// The list must exist before readFromParcel runs, because readTypedList fills the existing
		// bands list rather than creating one.
		this();
		readFromParcel(in);
	}
	
	public EqualizerBands(String title, String unit, int min, int max)
	{
		this();
		this.title = title;
		this.unit = unit;
		this.min = min;
		this.max = max;
	}
	
	public void add(EqualizerBand band)
	{
		this.bands.add(band);
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public void readFromParcel(Parcel in)
	{
		this.title = in.readString();
		this.unit = in.readString();
		this.min = in.readInt();
		this.max = in.readInt();
		// Each element is rebuilt through EqualizerBand.CREATOR, so it is read in the same
		// three-int layout that writeToParcel produced through writeTypedList.
		in.readTypedList(bands, EqualizerBand.CREATOR);
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(title);
		dest.writeString(unit);
		dest.writeInt(min);
		dest.writeInt(max);
		dest.writeTypedList(bands);
	}
}
