/*
 * Launches the picker activity with the parameter and its picker data as extras, then turns the
 * activity's reply into a result tagged with a request code. createIntent stores that code in a
 * field that parseResult reads, so this contract instance must create an intent before it parses a
 * result.
 */
package com.welviren.tiaoselr.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.welviren.tiaoselr.activity.PickerMediaActivity;
import com.welviren.tiaoselr.entity.PickerMediaParameter;
import com.welviren.tiaoselr.entity.PickerMediaResult;

import java.util.ArrayList;

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {
    /**
     * Keeps the default until a non-null input arrives, then the most recent input's code.
     */
    private int requestCode = PickerMediaParameter.DEFAULT_REQUEST_CODE;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        Intent intent = new Intent(context, PickerMediaActivity.class);
        // With null input, the intent carries no extras and requestCode keeps its earlier value.
        if (input != null) {
            requestCode = input.getRequestCode();
            intent.putExtra(PickerMediaParameter.PICKER_MEDIA, input);
            intent.putExtra(PickerMediaParameter.PICKER_MEDIA_DATA, input.getPickerData());
        }
        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        PickerMediaResult result = new PickerMediaResult(requestCode);
        // 1000 is the result code the picker activity sets when media was chosen
        if (resultCode == PickerMediaParameter.RESULT_OK) {
            if (intent != null) {
                ArrayList pickedMedia =
                        intent.getParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA);
                // A missing or empty list leaves the result with no media, though it still carries
                // the request code.
                if (pickedMedia != null && pickedMedia.size() > 0) {
                    result.addData(pickedMedia);
                }
            }
        }
        return result;
    }
}
