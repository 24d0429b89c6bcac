/*
 * Shows a feedback screen whose top bar has a title and a back button, and whose submit label
 * shows a toast and closes the screen when tapped. getContentViewId supplies the layout and init
 * wires the widgets, reaching each one through findCachedView, which fills an id-to-view map the
 * first time each id is looked up.
 */
package com.welviren.tiaoselr.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.welviren.tiaoselr.R;
import com.welviren.tiaoselr.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
   /**
    * Created lazily on the first findCachedView call; it maps boxed view ids to views and lives as
    * long as this activity.
    */
   private HashMap viewCache;

   // Looks a view up once and keeps it by id for later calls.
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View view = cached;
      // A null result from findViewById is stored too, but it reads back as null, so that id is
      // simply looked up again on the next call.
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected int getContentViewId() {
      return R.layout.activity_feedback;
   }

   @Override
   protected void init() {
      // The id is held in a local because the top bar is fetched twice; the second fetch comes
      // from the cache.
      int topBarId = R.id.topBar;
      ((QMUITopBarLayout)this.findCachedView(topBarId)).setTitle("给点建议");
      ((QMUITopBarLayout)this.findCachedView(topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            FeedbackActivity.this.finish();
         }
      });
      ((TextView)this.findCachedView(R.id.submit)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Nothing is sent anywhere; the tap only thanks the user
            // and closes the screen.
            Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
            FeedbackActivity.this.finish();
         }
      });
   }
}
