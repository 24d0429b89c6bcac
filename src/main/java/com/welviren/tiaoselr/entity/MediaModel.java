package com.welviren.tiaoselr.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture, video or audio file on the device, as the picker and the lists show it.
 */
public class MediaModel implements Parcelable {
   public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
      public MediaModel createFromParcel(Parcel parcel) {
         // Reads the one string that writeToParcel writes; the two must stay in step.
         return new MediaModel(parcel.readString());
      }

      public MediaModel[] newArray(int size) {
         return new MediaModel[size];
      }
   };

   /**
    * May be null: Parcel carries a null string through as null.
    */
   private final String path;

   public MediaModel(String path) {
      this.path = path;
   }

   public String getPath() {
      return this.path;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.path);
   }
}
