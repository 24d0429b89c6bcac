/*
 * Previews a list of pictures as a looping animation and exports them as a GIF. The list arrives
 * through the "Picture" intent extra, and the sort screen can replace it. A main-thread Handler
 * steps currentIndex through pictureList while the play button is selected. The speed seek bar
 * sets both the preview interval and the exported frame delay, as progress + 50 ms. Saving encodes
 * on a worker thread, then returns to the UI thread to report the result.
 */
package com.welviren.tiaoselr.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.ad.AppConfig
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.PictureSortModel
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.welviren.tiaoselr.util.BitmapUtils
import com.welviren.tiaoselr.util.gif.GifEncoder
import com.welviren.tiaoselr.view.ColorPickerDialog
import kotlinx.android.synthetic.main.activity_gif.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class GifActivity:BaseActivity() {

    /**
     * Colour passed to GifEncoder as the GIF background; the colour picker updates it and tints
     * mColorImg to match.
     */
    private var backgroundColor:Int = Color.BLACK;

    private lateinit var pictureList:ArrayList<PictureSortModel>;

    /**
     * 当前展示的图片索引
     */
    private var currentIndex:Int = 0;

    /**
     * Callers must pass a non-empty list; otherwise init finishes the activity at once. A null
     * context does nothing.
     */
    companion object LAUNCHER {
        fun start(context: Context?, picture: ArrayList<PictureSortModel>){
            context?.let {
                it.startActivity<GifActivity>("Picture" to picture);
            };
        }
    }

    /**
     * Each message shows one frame and queues the next, so one pending message makes one running
     * loop. A message that arrives after pause is dropped, because isSelected is checked first.
     */
    private val playHandler = object:Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if(qib_play.isSelected){
                currentIndex++;
                // Wraps to the first picture. With 3 pictures the index runs 1, 2, 0, 1 and so on.
                if(currentIndex>=pictureList.size){
                    currentIndex = 0;
                }
                val model = pictureList[currentIndex];
                // Using the current drawable as the placeholder keeps the previous frame on screen
                // while Glide loads the next one.
                Glide.with(mContext).load(model.path).placeholder(iv_gif.drawable).into(iv_gif);
                scheduleNextFrame();
            }
        }

        fun scheduleNextFrame() {
            // Delay is progress + 50 ms, so progress 0 gives 50 ms and progress 150 gives 200 ms
            // per frame. It is read on every frame, so moving the seek bar takes effect at the
            // next frame.
            sendEmptyMessageDelayed(0, seek_bar_speed.progress.toLong()+50);
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gif
    }

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.icon_back2, R.id.top_bar_left_image).setOnClickListener{
            finish();
        }
        // VIP users go straight to export through onViewReady; everyone else goes through
        // performSave.
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener{
            if(AppConfig.isVip){
                onViewReady();
            }else{
                performSave();
            }
        }

        pictureList = intent.getParcelableArrayListExtra<PictureSortModel>("Picture") ?: arrayListOf();
        // Finishing and returning here stops the pictureList[0] load below from running on an
        // empty list.
        if(pictureList.isEmpty()){
            finish();
            return;
        }

        Glide.with(this).load(pictureList[0].path).into(iv_gif);

        initListeners();

        loadBannerAd(adContainerView);
    }

    override fun onViewReady() {
        super.onViewReady()
        // Posting runs the export after the current UI event has finished, not inside onViewReady.
        topBar.post {
            exportGif();
        }
    }


    private fun initListeners() {
        mColorImg.setColorFilter(backgroundColor);
        mColorImg.setOnClickListener{
            ColorPickerDialog("保存GIF的背景颜色", false)
                .setColor(backgroundColor)
                .setOnColorListener(object : ColorPickerDialog.OnColorListener{
                    override fun onEnsure(color: Int) {
                        backgroundColor = color;
                        mColorImg.setColorFilter(color);
                    }
                }).show(supportFragmentManager, "GIF_COLOR")
        }
        // An empty or missing list in the result is ignored, so the current list stays. A
        // non-empty list replaces it, and currentIndex is reset so the player never indexes past
        // the end of the new list.
        val sortLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            if(it.resultCode == Activity.RESULT_OK && it.data!=null){
                val data = it.data;
                val picList = (data?.getParcelableArrayListExtra<PictureSortModel>("Picture") ?: ArrayList<PictureSortModel>());
                if(picList.isEmpty()){
                    return@registerForActivityResult;
                }
                currentIndex = 0;
                pictureList = picList;

                Glide.with(this).load(pictureList[0].path).into(iv_gif);
            }
        }
        mSortImg.setOnClickListener {
            val intent = Intent(this, PictureSortActivity::class.java);
            intent.putExtra("Picture", pictureList);
            sortLauncher.launch(intent);
        }
        qib_play.setOnClickListener {
            if(qib_play.isSelected){
                qib_play.isSelected = false;
                qib_play.setImageResource(R.mipmap.ic_gif_play);
                // Drops the queued frame, so pressing play again starts one loop, not a second.
                playHandler.removeMessages(0);
            }else{
                qib_play.isSelected = true;
                qib_play.setImageResource(R.mipmap.ic_gif_pause);
                playHandler.scheduleNextFrame();
            }
        }
        seek_bar_speed.setOnSeekBarChangeListener(SeekBarListener());
    }


    private fun exportGif(){
        // Only the message changes with the picture count; the export runs the same way in both
        // branches.
        if(pictureList.size>100){
            showNonCancelableLoadingDialog("正在导出\n图片过多，导出时间可能会有点长")
        }else{
            showNonCancelableLoadingDialog("正在导出")
        }

        thread{
            // The GIF takes its width and height from the first picture.
            val imgSize = BitmapUtils.getImageSize(pictureList[0].path);

            // Frame delay is 50 + progress, the same timing as the preview handler. A null or
            // empty returned path is treated as failure below.
            val encodePath = GifEncoder.encode(pictureList, null, 50+seek_bar_speed.progress, backgroundColor, imgSize[0], imgSize[1]);

            Thread.sleep(500);
            runOnUiThread{
                dismissLoading();

                if(encodePath.isNullOrEmpty()){
                    showErrorTip(topBar, "导出失败，请检查图片是否异常！");
                }else{
                    Toast.makeText(this@GifActivity, "保存成功~", Toast.LENGTH_SHORT).show();
                    // Success broadcasts RefreshWorksEvent so that event subscribers can reload,
                    // then closes this screen.
                    EventBus.getDefault().post(RefreshWorksEvent());

                    finish();
                }
            }
        }
    }

    class SeekBarListener:SeekBar.OnSeekBarChangeListener{
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }


    override fun onPause() {
        super.onPause()
        // Clicking runs the pause branch of the play listener, which resets the icon and removes
        // the queued frame.
        if(qib_play.isSelected){
            qib_play.performClick();
        }
    }
}
