/*
 * Holds the options for a media picker request, built by chaining setters that each return this.
 * The options are the media type (picture, video or audio), the minimum and maximum selection
 * counts, a request code, a list of pre-selected items, and the status-bar style and bar colour of
 * the picker screen. It implements Parcelable so it can be put in an Intent or Bundle, but only
 * type, min, max, statusThemeDark and pageColor are written. The class also exposes the string
 * constants PICKER_MEDIA and PICKER_MEDIA_DATA and the code RESULT_OK for callers.
 */
package com.welviren.tiaoselr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaParameter implements Parcelable {
   /**
    * The Parcelable machinery uses CREATOR to rebuild instances; it hands each Parcel to the
    * protected constructor.
    */
   public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
      public PickerMediaParameter createFromParcel(Parcel parcel) {
         return new PickerMediaParameter(parcel);
      }

      public PickerMediaParameter[] newArray(int size) {
         return new PickerMediaParameter[size];
      }
   };
   public static final int DEFAULT_REQUEST_CODE = 1001;
   public static final String PICKER_MEDIA = "PickerMediaOptions";
   public static final String PICKER_MEDIA_DATA = "PickerMedia";
   /**
    * This is 1000, not Android's Activity.RESULT_OK of -1, so result codes must be compared
    * against the right constant.
    */
   public static final int RESULT_OK = 1000;
   public static final int TYPE_AUDIO = 3;
   public static final int TYPE_PICTURE = 1;
   public static final int TYPE_VIDEO = 2;
   /**
    * min and max both start at 1, so a fresh parameter asks for exactly one item; the setters do
    * not check that min is at most max or that either is positive.
    */
   private int max = 1;
   private int min = 1;
   /**
    * This list is final and kept for the object's whole life; pickerData replaces its contents,
    * and getPickerData returns this same list, so a caller's changes to it show up here.
    */
   private final ArrayList<MediaModel> pickerData = new ArrayList();
   private int requestCode = DEFAULT_REQUEST_CODE;
   private int type = TYPE_PICTURE;
   private boolean statusThemeDark = false;
   private int pageColor = 0;

   public PickerMediaParameter() {
   }

   /**
    * Must read in the same order writeToParcel writes: type, min, max, statusThemeDark, pageColor. requestCode and pickerData
    * are not parcelled, so a copy rebuilt from a Parcel has requestCode 1001 and an empty list.
    */
   protected PickerMediaParameter(Parcel parcel) {
      this.type = parcel.readInt();
      this.min = parcel.readInt();
      this.max = parcel.readInt();
      this.statusThemeDark = parcel.readInt() == 1;
      this.pageColor = parcel.readInt();
   }

   public PickerMediaParameter audio() {
      this.type = TYPE_AUDIO;
      return this;
   }

   /**
    * Returns 0 because no file descriptors are written to the Parcel.
    */
   public int describeContents() {
      return 0;
   }

   public int getMax() {
      return this.max;
   }

   public int getMin() {
      return this.min;
   }

   public ArrayList<MediaModel> getPickerData() {
      return this.pickerData;
   }

   public int getRequestCode() {
      return this.requestCode;
   }

   public int getType() {
      return this.type;
   }

   public PickerMediaParameter max(int max) {
      this.max = max;
      return this;
   }

   public PickerMediaParameter min(int min) {
      this.min = min;
      return this;
   }

   public PickerMediaParameter pickerData(List<MediaModel> list) {
      // Clearing first makes this call a replace. Passing this object's own getPickerData() list
      // clears it before addAll runs, which leaves it empty.
      this.pickerData.clear();
      this.pickerData.addAll(list);
      return this;
   }

   public PickerMediaParameter picture() {
      this.type = TYPE_PICTURE;
      return this;
   }

   public PickerMediaParameter requestCode(int requestCode) {
      this.requestCode = requestCode;
      return this;
   }

   public PickerMediaParameter video() {
      this.type = TYPE_VIDEO;
      return this;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(this.type);
      parcel.writeInt(this.min);
      parcel.writeInt(this.max);
      // The boolean is written as 1 or 0 because the Parcel constructor turns it back into a
      // boolean with == 1.
      parcel.writeInt(this.statusThemeDark ? 1 : 0);
      parcel.writeInt(this.pageColor);
   }

   /** Dark status-bar icons on the picker screen. */
   public PickerMediaParameter statusThemeDark() {
      this.statusThemeDark = true;
      return this;
   }

   public boolean isStatusThemeDark() {
      return this.statusThemeDark;
   }

   /** Background colour of the picker screen's bars (0: the theme's). */
   public PickerMediaParameter pageColor(int color) {
      this.pageColor = color;
      return this;
   }

   public int getPageColor() {
      return this.pageColor;
   }
}
