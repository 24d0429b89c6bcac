/*
 * Carries the outcome of a picker request: the request code it answers, fixed at construction, and
 * the picked items. isPicker starts false and turns true on any addData call, even with an empty
 * list, so it tells whether a result arrived, not whether anything was chosen.
 */
package com.welviren.tiaoselr.entity;

import java.util.ArrayList;

public class PickerMediaResult {
   private boolean isPicker = false;
   private final int requestCode;
   private final ArrayList<MediaModel> resultData = new ArrayList();

   public PickerMediaResult(int requestCode) {
      this.requestCode = requestCode;
   }

   public void addData(ArrayList<MediaModel> list) {
      this.isPicker = true;
      this.resultData.clear();
      this.resultData.addAll(list);
   }

   public int getRequestCode() {
      return this.requestCode;
   }

   public ArrayList<MediaModel> getResultData() {
      return this.resultData;
   }

   /** The path of the first picked item, or null when nothing was picked. */
   public String getFirstPath() {
      return this.resultData.isEmpty() ? null : this.resultData.get(0).getPath();
   }

   public boolean isPicker() {
      return this.isPicker;
   }
}
