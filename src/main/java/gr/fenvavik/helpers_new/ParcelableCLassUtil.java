/*
 * Carries three strings across an Android Parcel by packing them into one string array.
 * writeToParcel and the Parcel constructor must keep the same id, name, grade order, and CREATOR
 * lets the platform rebuild instances and arrays of them.
 */
package gr.fenvavik.helpers_new;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableCLassUtil implements Parcelable{
	
	private String id;
	private String name;
	private String grade;

	public ParcelableCLassUtil(String id, String name, String grade) {
		this.id = id;
		this.name = name;
		this.grade = grade;
	}
	
	public ParcelableCLassUtil(Parcel in) {
		// The length must match the three elements writeToParcel writes, because readStringArray
		// fills a caller-supplied array of the same length.
		String[] data = new String[3];		 
        in.readStringArray(data);
		this.id= data[0];
		this.name= data[1];
		this.grade = data[2];
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ParcelableCLassUtil createFromParcel(Parcel in) {
			return new ParcelableCLassUtil(in);
		}

		public ParcelableCLassUtil[] newArray(int size) {
			return new ParcelableCLassUtil[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeStringArray(new String[] {
				this.id,
				this.name,
				this.grade });
	}
}
