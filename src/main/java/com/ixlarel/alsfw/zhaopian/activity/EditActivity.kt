/*
 * Edits a photo sized by an IdPhotoModel: the image from the "path" extra is shown in a preview
 * frame, with a background colour behind it, optional smoothing and whitening, and an outfit
 * sticker on top. Background, sticker and whitening edits are pushed as StackBean steps onto
 * editStack, and undo and redo replay them, keeping the selected state of the undo and redo
 * buttons in step. loadImage decodes the file again on each change and, when a filter level is
 * nonzero, runs SmoothSkinTask on a worker thread before showing the result on the UI thread.
 * Saving merges photo and sticker, scales the result to the electronic pixel size, fills the
 * background, then writes the file and a PhotoEntity off the UI thread before closing.
 */
package com.ixlarel.alsfw.zhaopian.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIVerticalTextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ixlarel.alsfw.zhaopian.App
import com.ixlarel.alsfw.zhaopian.R
import com.ixlarel.alsfw.zhaopian.ViewId
import com.ixlarel.alsfw.zhaopian.base.BaseActivity
import com.ixlarel.alsfw.zhaopian.ad.AppConfig
import com.ixlarel.alsfw.zhaopian.adapter.DressAdapter
import com.ixlarel.alsfw.zhaopian.adapter.SelectableAdapter
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel
import com.ixlarel.alsfw.zhaopian.entity.PhotoEntity
import com.ixlarel.alsfw.zhaopian.entity.StackBean
import com.ixlarel.alsfw.zhaopian.util.BitmapUtils
import com.ixlarel.alsfw.zhaopian.util.EditStack
import com.ixlarel.alsfw.zhaopian.util.FileUtils
import com.ixlarel.alsfw.zhaopian.util.PermissionHelper
import com.ixlarel.alsfw.zhaopian.view.ImageTouchListener
import com.ixlarel.alsfw.zhaopian.view.stickers.DrawableSticker
import com.ixlarel.alsfw.zhaopian.view.stickers.StickerUtils
import com.ixlarel.alsfw.zhaopian.view.stickers.StickerView

import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing

import org.greenrobot.eventbus.EventBus

import kotlin.concurrent.thread

class EditActivity : BaseActivity(), View.OnClickListener {
    /**
     * Path of the source image, set in init. loadImage decodes this file on every refresh, so each
     * render starts from the file's pixels rather than from the bitmap shown before.
     */
    private lateinit var filePath: String
    /**
     * Gives the title plus the electronic (px) and printing (mm) sizes. The electronic size drives
     * both the preview frame in resizePreview and the pixel size of the saved bitmap.
     */
    private lateinit var idPhotoModel: IdPhotoModel
    /**
     * History of edit steps. Pushes happen in the push*Step methods; undo, redo, stepBack, current
     * and getItems are read when steps are replayed or the sticker step is dropped.
     */
    private val editStack = EditStack<StackBean>()
    /**
     * The preview frame is the electronic size times 1.5 when that fits the frame's current layout
     * params; for example, 295x413 becomes 442x619 after truncation.
     */
    private val printScale = 1.5

    private lateinit var dressAdapter: DressAdapter
    private lateinit var imageTouchListener: ImageTouchListener
    /**
     * Drawn behind the photo in flPhoto and filled into the saved bitmap by
     * BitmapUtils.fillBackground.
     */
    private var backgroundColor = Color.WHITE
    /**
     * Either 0 or 400, toggled by ibSmooth. Any nonzero value sends loadImage through
     * SmoothSkinTask.
     */
    private var smoothLevel = 0
    /**
     * Either 0 or 10. It is set by ibWhite, by the whiten panel, and by undo and redo, and every
     * pushed step records it, so restoring a step also restores whitening.
     */
    private var whiteLevel = 0
    private lateinit var colorAdapter: SelectableAdapter<Int, BaseViewHolder>

    /**
     * When non-null, its click is fired before each dress item click, and on back it takes the
     * place of the exit dialog.
     */
    private var pendingClickView: ImageView? = null

    /**
     * Builds the five fixed background swatches. A swatch click changes the colour and records a
     * step, but only when the adapter reports that position as selected.
     */
    private fun initColorList() {
        val colors = listOf(
            Color.parseColor("#ffffff"),
            Color.parseColor("#0191FF"),
            Color.parseColor("#FF0000"),
            Color.parseColor("#394A58"),
            Color.parseColor("#97D3FE")
        )
        colorAdapter = ColorAdapter(colors)
        colorAdapter.setOnItemClickListener { _, _, pos ->
            if (colorAdapter.isSelected(pos)) {
                // The colour is applied before the step is pushed. pushBgColorStep also captures
                // the current whiteLevel, so undoing back to this step brings back that whitening
                // state too.
                changeBackgroundColor(colorAdapter.getItem(pos))
                pushBgColorStep(colorAdapter.getItem(pos))
            }
        }

        findViewById<RecyclerView>(ViewId.recyclerColor).apply {
            layoutManager = LinearLayoutManager(this@EditActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = colorAdapter
        }
    }




    /**
     * Builds the output in a fixed order: capture ivPhoto, overlay the sticker layer if one
     * exists, scale to the electronic size, then fill the background colour. Width and height are
     * scaled separately; for example, a 600x800 capture saved at 295x413 uses factors 0.4917 and
     * 0.5163, so the aspect ratio can change.
     */
    private fun saveEditedPhoto() {
        val bitmap = BitmapUtils.captureView(findViewById<ImageView>(ViewId.ivPhoto))
        val finalBitmap = findViewById<StickerView>(ViewId.stickerView).let { stickerView ->
            if (!stickerView.isNoneSticker()) {
                stickerView.setLocked(true)
                // The sticker view's own bitmap is merged over the captured photo. The view is
                // locked only for the time it takes to create that bitmap.
                val mergedBitmap = BitmapUtils.mergeBitmap(bitmap, stickerView.createBitmap())
                stickerView.setLocked(false)
                mergedBitmap
            } else bitmap
        }.let { scaledBitmap ->
            val matrix = Matrix().apply {
                postScale(
                    (idPhotoModel.electronicWidth.toFloat() / scaledBitmap.width),
                    (idPhotoModel.electronicHeight.toFloat() / scaledBitmap.height)
                )
            }
            // Passing filter=true gives bilinear filtering while scaling, which matters when the
            // capture is much larger or smaller than the target size.
            Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
        }.let { resizedBitmap ->
            BitmapUtils.fillBackground(
                backgroundColor,
                resizedBitmap
            )
        }
        // The loading indicator appears before the worker starts and is dismissed only in the
        // UI-thread callback, so it stays up for the whole file write.
        showLoading("保存中...")
        thread {
            // Writing the file and saving the record both run off the UI thread. The record stores
            // the output path with the model's title and electronic size.
            val path = BitmapUtils.saveBitmap(this, finalBitmap)
            val entity = PhotoEntity()
            entity.filePath = path
            entity.name = idPhotoModel.title
            entity.width = idPhotoModel.electronicWidth
            entity.height = idPhotoModel.electronicHeight
            entity.save()
            runOnUiThread {
                dismissLoading()
                Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                // A new, empty PhotoEntity is posted, not the one just saved; finish follows on
                // the UI thread.
                EventBus.getDefault().post(PhotoEntity())
                finish()
            }
        }
    }


    // eventType: 0 = background colour, 1 = sticker, 2 = whitening
    private fun undo() {
        // When the top step is a sticker step, its sticker is taken off the view and stepBack runs
        // before undo. The bean returned by undo is then the state to restore. A null result means
        // no earlier step remains, so the initial state is restored: white background and
        // whitening off.
        if (editStack.canStep(true)) {
            val bean = editStack.current()
            if (bean.eventType == 1) {
                findViewById<StickerView>(ViewId.stickerView).remove(bean.drawableSticker)
                editStack.stepBack()
            }
            val lastBean = editStack.undo()
            if (lastBean != null) {
                when (lastBean.eventType) {
                    0 -> changeBackgroundColor(lastBean.bgColor)
                    // A sticker step is restored by swapping the drawable of sticker index 0; no
                    // new sticker is added.
                    1 -> findViewById<StickerView>(ViewId.stickerView).updateStickerByIndex(0, lastBean.drawableSticker.drawable)
                }
                // whiteInt is read for every step type, not only whitening steps, so background
                // and sticker steps carry the whitening level they were made with.
                whiteLevel = lastBean.whiteInt
                findViewById<ImageView>(ViewId.ivWhiten).isSelected = whiteLevel != 0
                findViewById<TextView>(ViewId.tvWhiten).isSelected = whiteLevel != 0
                // The image is reloaded with the restored whiteLevel. smoothLevel is not part of a
                // step and stays as it is.
                loadImage(false)
            } else {

                whiteLevel = 0
                changeBackgroundColor(Color.WHITE)
                loadImage(false)
                findViewById<ImageView>(ViewId.ivWhiten).isSelected = false
                findViewById<TextView>(ViewId.tvWhiten).isSelected = false
            }
        }
        // After an undo, the undo button follows canStep(true), while the redo button is marked
        // selected without a check.
        findViewById<QMUIAlphaImageButton>(ViewId.btnUndo).isSelected = editStack.canStep(true)
        findViewById<QMUIAlphaImageButton>(ViewId.btnRedo).isSelected = true
    }

    /**
     * Re-applies the step returned by editStack.redo(). For a sticker step, the view is cleared
     * and that same DrawableSticker is re-added after resetMatrix, so only one sticker is present.
     */
    private fun redo() {
        if (editStack.canStep(false)) {
            editStack.redo()?.let { bean ->
                when (bean.eventType) {
                    1 -> {
                        val stickerView = findViewById<StickerView>(ViewId.stickerView)
                        stickerView.removeAllStickers()
                        stickerView.addSticker(bean.drawableSticker.apply { resetMatrix() })
                    }
                    // Any event type other than 0 or 1 is treated as a whitening step and restores
                    // whiteInt.
                    0 -> changeBackgroundColor(bean.bgColor)
                    else -> {
                        whiteLevel = bean.whiteInt
                        findViewById<ImageView>(ViewId.ivWhiten).isSelected = whiteLevel != 0
                        findViewById<TextView>(ViewId.tvWhiten).isSelected = whiteLevel != 0
                        loadImage(false)
                    }
                }
            }
        }
        // The mirror of undo: the redo button follows canStep(false), and undo is marked selected.
        findViewById<QMUIAlphaImageButton>(ViewId.btnRedo).isSelected = editStack.canStep(false)
        findViewById<QMUIAlphaImageButton>(ViewId.btnUndo).isSelected = true
    }

    /**
     * Asks whether to keep any current sticker first, then requests MANAGE_EXTERNAL_STORAGE.
     * saveEditedPhoto runs from the permission helper's callback.
     */
    private fun checkStoragePermission() {
        confirmStickerReplace {
            PermissionHelper.requestPermission(this, {
                saveEditedPhoto()
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }


    /**
     * Every colour change also reloads the image, so a colour change with filters on re-runs
     * SmoothSkinTask.
     */
    private fun changeBackgroundColor(color: Int) {
        backgroundColor = color
        findViewById<FrameLayout>(ViewId.flPhoto).setBackgroundColor(backgroundColor)
        loadImage(false)
    }


    /**
     * Fills the dress list with mipmap resource ids. Position 0 is always ic_sticker_0, which the
     * item click handler treats as "remove sticker". After it come the numbered items from the
     * format: type 0 or 1 gives 10 (ic_sticker_man01 to ic_sticker_man10 for type 1), and any
     * other type gives 6, so the list has 11 or 7 entries. getIdentifier returns 0 for a name that
     * does not exist.
     */
    private fun loadDressItems(type: Int) {
        val dressList = mutableListOf<Int>()
        val format = when (type) {
            0 -> "ic_sticker_woman%02d"
            1 -> "ic_sticker_man%02d"
            else -> "ic_change_erda%02d"
        }
        dressList.add(
            resources.getIdentifier(
                "ic_sticker_0", "mipmap",
                packageName
            )
        )
        val maxCount = if (type != 2) 10 else 6

        (1..maxCount).forEach { index ->
            dressList += resources.getIdentifier(
                String.format(format, index), "mipmap",
                packageName
            )
        }

        dressAdapter.isSelected(-1)
        dressAdapter.setList(dressList)
    }

    /**
     * Records a whitening step. Pushing a new step marks undo available and redo unavailable in
     * the button states.
     */
    private fun pushWhiteStep(whiteLevel: Int) {
        val bean = StackBean().apply {
            eventType = 2
            whiteInt = whiteLevel
        }
        editStack.push(bean)
        findViewById<QMUIAlphaImageButton>(ViewId.btnUndo).isSelected = true
        findViewById<QMUIAlphaImageButton>(ViewId.btnRedo).isSelected = false
    }

    /**
     * Records a colour step together with the whitening level that was active when it was made.
     */
    private fun pushBgColorStep(color: Int) {
        val bean = StackBean().apply {
            eventType = 0
            bgColor = color
            whiteInt = whiteLevel
        }
        editStack.push(bean)
        findViewById<QMUIAlphaImageButton>(ViewId.btnUndo).isSelected = true
        findViewById<QMUIAlphaImageButton>(ViewId.btnRedo).isSelected = false
    }

    /**
     * Records a sticker step. This is called from StickerUtils.addSticker's callback with the
     * sticker it created.
     */
    private fun pushStickerStep(sticker: DrawableSticker) {
        val bean = StackBean().apply {
            eventType = 1
            drawableSticker = sticker
            whiteInt = whiteLevel
        }
        editStack.push(bean)
        findViewById<QMUIAlphaImageButton>(ViewId.btnUndo).isSelected = true
        findViewById<QMUIAlphaImageButton>(ViewId.btnRedo).isSelected = false
    }

    /**
     * Runs event at once when no sticker is present. Otherwise it asks first: the cancel action
     * removes every sticker and then runs event, while the apply action keeps them and runs event.
     * Both actions dismiss the dialog first.
     */
    private fun confirmStickerReplace(event: () -> Unit) {
        if (findViewById<StickerView>(ViewId.stickerView).isNoneSticker()) {
            event()
        } else {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("是否应用当前着装？")
                .addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                    findViewById<StickerView>(ViewId.stickerView).removeAllStickers()
                    event()
                }
                .addAction("应用") { dialog, _ ->
                    dialog.dismiss()
                    event()
                }
                .show()
        }
    }

    /**
     * Type 0 shows the background panel and type 1 the change panel. Type 2 shows no panel and
     * instead toggles whitening. Type 2 hides the background and change panels but leaves
     * clAdjust's visibility untouched, and type 1 leaves the adjust icon states unchanged.
     */
    private fun switchPanel(type: Int) {
        when (type) {
            0 -> {
                findViewById<ConstraintLayout>(ViewId.clBackground).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(ViewId.clChange).visibility = View.GONE
                findViewById<ConstraintLayout>(ViewId.clAdjust).visibility = View.GONE
                findViewById<ImageView>(ViewId.ivBackground).isSelected = true
                findViewById<TextView>(ViewId.tvBackground).isSelected = true
                findViewById<ImageView>(ViewId.ivAdjust).isSelected = false
                findViewById<TextView>(ViewId.tvAdjust).isSelected = false
                findViewById<ImageView>(ViewId.ivWhiten).isSelected = false
                findViewById<TextView>(ViewId.tvWhiten).isSelected = false
            }

            1 -> {
                findViewById<ConstraintLayout>(ViewId.clBackground).visibility = View.GONE
                findViewById<ConstraintLayout>(ViewId.clChange).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(ViewId.clAdjust).visibility = View.GONE
                findViewById<ImageView>(ViewId.ivBackground).isSelected = false
                findViewById<TextView>(ViewId.tvBackground).isSelected = false
                findViewById<ImageView>(ViewId.ivWhiten).isSelected = false
                findViewById<TextView>(ViewId.tvWhiten).isSelected = false
            }

            2 -> {
                findViewById<ConstraintLayout>(ViewId.clBackground).visibility = View.GONE
                findViewById<ConstraintLayout>(ViewId.clChange).visibility = View.GONE
                // toggles whitening on or off
                val selected = whiteLevel != 0
                findViewById<ImageView>(ViewId.ivWhiten).isSelected = !selected
                findViewById<TextView>(ViewId.tvWhiten).isSelected = !selected
                // The selection is read before it flips: 10 becomes 0 and 0 becomes 10. The icon
                // and label are set to the new state above.
                whiteLevel = if (selected) 0 else 10
                loadImage(false)
                // The step is pushed after the reload, carrying the level just chosen.
                pushWhiteStep(whiteLevel)
                findViewById<ImageView>(ViewId.ivBackground).isSelected = false
                findViewById<TextView>(ViewId.tvBackground).isSelected = false
                findViewById<ImageView>(ViewId.ivAdjust).isSelected = false
                findViewById<TextView>(ViewId.tvAdjust).isSelected = false
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_edit

    /**
     * The permission request and save are posted to the top bar's message queue. The save button
     * also calls this method for VIP users, which is how that path reaches saveEditedPhoto.
     */
    override fun onLoadReady() {
        super.onLoadReady()
        findViewById<QMUITopBarLayout>(ViewId.topBar).post {
            checkStoragePermission()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        val pathInfo = intent.getStringExtra("path")
        val modelInfo = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        // Without a non-empty path and a model the activity finishes and returns before the
        // lateinit fields are assigned, so nothing after this point may run in that case.
        if(pathInfo==null||pathInfo.isEmpty()||modelInfo==null){
            finish()
            return
        }else{
            findViewById<TextView>(ViewId.tvSpec).text="规格："+modelInfo.title

        }

        filePath = pathInfo
        idPhotoModel = modelInfo
        findViewById<ImageView>(ViewId.ivSave).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(ViewId.btnRedo).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(ViewId.btnUndo).setOnClickListener(this)
        findViewById<ImageView>(ViewId.ivBack).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(ViewId.btnCloseChange).setOnClickListener(this)
        findViewById<LinearLayout>(ViewId.llChange).setOnClickListener(this)
        findViewById<LinearLayout>(ViewId.llWhiten).setOnClickListener(this)
        findViewById<LinearLayout>(ViewId.llBackground).setOnClickListener(this)


        // Electronic size is shown in px and printing size in mm, straight from the model.
        findViewById<TextView>(ViewId.tvElectronicWidth).text = "${idPhotoModel.electronicWidth}px"
        findViewById<QMUIVerticalTextView>(ViewId.tvElectronicHeight).text = "${idPhotoModel.electronicHeight}px"
        findViewById<TextView>(ViewId.tvPrintingWidth).text = "${idPhotoModel.printingWidth}mm"
        findViewById<QMUIVerticalTextView>(ViewId.tvPrintingHeight).text = "${idPhotoModel.printingHeight}mm"

        // Posted so that it runs after flPhoto has been laid out, since resizePreview reads its
        // layout params.
        findViewById<FrameLayout>(ViewId.flPhoto).post {
            resizePreview()
        }
        initDressList()



        attachAdContainer(findViewById<FrameLayout>(ViewId.flAd))

        // Pan and zoom of the photo are handled by this listener. The sticker view passes touches
        // to it through onStickerTouch.
        imageTouchListener = ImageTouchListener(findViewById(ViewId.ivPhoto))
        findViewById<StickerView>(ViewId.stickerView).setMyOnTouchListener { onStickerTouch(it) }
        findViewById<AppCompatImageButton>(ViewId.ibWhite).setOnClickListener(this)
        findViewById<AppCompatImageButton>(ViewId.ibSwitch).setOnClickListener(this)
        findViewById<AppCompatImageButton>(ViewId.ibSmooth).setOnClickListener(this)


        initColorList()
        // Starts with the background panel shown and its tab selected.
        switchPanel(0)

  }

    /**
     * Each branch compares v with a view looked up again by id. The first match wins, and a view
     * that matches no branch is ignored.
     */
    override fun onClick(v: View) {


        when (v) {

            findViewById<QMUIAlphaTextView>(ViewId.tvWoman) -> {
                findViewById<QMUIAlphaTextView>(ViewId.tvWoman).setTextColor(Color.parseColor("#000000"))
                findViewById<QMUIAlphaTextView>(ViewId.tvMan).setTextColor(Color.parseColor("#B8B8B8"))
                findViewById<QMUIAlphaTextView>(ViewId.tvChild).setTextColor(Color.parseColor("#B8B8B8"))

                loadDressItems(0)
            }

            findViewById<QMUIAlphaTextView>(ViewId.tvMan) -> {
                findViewById<QMUIAlphaTextView>(ViewId.tvWoman).setTextColor(Color.parseColor("#B8B8B8"))
                findViewById<QMUIAlphaTextView>(ViewId.tvMan).setTextColor(Color.parseColor("#000000"))
                findViewById<QMUIAlphaTextView>(ViewId.tvChild).setTextColor(Color.parseColor("#B8B8B8"))
                loadDressItems(1)
            }

            findViewById<QMUIAlphaTextView>(ViewId.tvChild) -> {
                findViewById<QMUIAlphaTextView>(ViewId.tvWoman).setTextColor(Color.parseColor("#B8B8B8"))
                findViewById<QMUIAlphaTextView>(ViewId.tvMan).setTextColor(Color.parseColor("#B8B8B8"))
                findViewById<QMUIAlphaTextView>(ViewId.tvChild).setTextColor(Color.parseColor("#000000"))
                loadDressItems(2)
            }

            // Toggles whitening between 10 and 0 and reloads. Unlike switchPanel(2), no step is
            // pushed here, so undo does not see this change.
            findViewById<AppCompatImageButton>(ViewId.ibWhite) -> {
                findViewById<AppCompatImageButton>(ViewId.ibWhite).apply {
                    isSelected = !isSelected
                    whiteLevel = if (isSelected) 10 else 0
                }.also {
                    loadImage(false)
                }
            }

            // Only flips the button's selected state.
            findViewById<AppCompatImageButton>(ViewId.ibSwitch) -> {
                findViewById<AppCompatImageButton>(ViewId.ibSwitch).apply { isSelected = !isSelected }
            }

            findViewById<AppCompatImageButton>(ViewId.ibSmooth) -> {
                findViewById<AppCompatImageButton>(ViewId.ibSmooth).apply {
                    isSelected = !isSelected
                    // Smoothing is toggled between 400 and 0. smoothLevel is never recorded in a
                    // step.
                    smoothLevel = if (isSelected) 400 else 0
                }.also {
                    loadImage(false)
                }

            }

            findViewById<ImageView>(ViewId.ivSave) -> {

                // Non-VIP users get the pay dialog. VIP users go through onLoadReady to the
                // sticker confirmation, the permission request and the save.
                if (!AppConfig.isVip) {
                    showPayDialog()
                } else {
                    onLoadReady()
                }
            }

            findViewById<QMUIAlphaImageButton>(ViewId.btnRedo) -> redo()
            findViewById<QMUIAlphaImageButton>(ViewId.btnUndo) -> undo()
            findViewById<ImageView>(ViewId.ivBack) -> finish()

            findViewById<QMUIAlphaImageButton>(ViewId.btnCloseChange) -> {
                findViewById<ConstraintLayout>(ViewId.clChange).visibility = View.GONE
            }

            findViewById<LinearLayout>(ViewId.llChange) -> {
                switchPanel(1)
            }

            findViewById<LinearLayout>(ViewId.llWhiten) -> {
                switchPanel(2)
            }

            findViewById<LinearLayout>(ViewId.llBackground) -> {
                switchPanel(0)
            }


        }
    }




    /**
     * Wires the three category tabs and the dress adapter. A selected position 0 clears stickers
     * and drops the sticker step. Another position adds a sticker and pushes a step only when none
     * exists; otherwise it swaps the drawable of sticker 0 without recording a step.
     */
    private fun initDressList() {
        findViewById<QMUIAlphaTextView>(ViewId.tvWoman).setOnClickListener(this)
        findViewById<QMUIAlphaTextView>(ViewId.tvMan).setOnClickListener(this)
        findViewById<QMUIAlphaTextView>(ViewId.tvChild).setOnClickListener(this)

        dressAdapter = DressAdapter(mutableListOf()).apply {
            setOnItemClickListener { _, _, pos ->
                pendingClickView?.callOnClick()
                if (isSelected(pos)) {
                    if (pos == 0) {
                        findViewById<StickerView>(ViewId.stickerView).removeAllStickers()
                        removeStickerStep()
                    } else {
                        if (findViewById<StickerView>(ViewId.stickerView).isNoneSticker()) {
                            StickerUtils.addSticker(
                                findViewById<StickerView>(
                                    ViewId.stickerView
                                ), getItem(pos)
                            ) { pushStickerStep(it) }
                        } else {
                            findViewById<StickerView>(ViewId.stickerView).updateStickerByIndex(
                                0,
                                ContextCompat.getDrawable(this@EditActivity, getItem(pos))
                            )
                        }

                    }
                }
            }
        }

        findViewById<RecyclerView>(ViewId.recyclerDress).apply {
            layoutManager = LinearLayoutManager(
                this@EditActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = dressAdapter

        }
        // Starts with the type 0 list.
        loadDressItems(0)

    }

    override fun onDestroy() {
        super.onDestroy()
        // The app's cache directory is deleted after the base teardown, each time this activity is
        // destroyed.
        FileUtils.deleteDirectory(App.getInstance().getCachePath())
    }

    /**
     * Back first closes the change panel if it is open. Next, a non-null pendingClickView is
     * clicked; callOnClick returns a non-null Boolean, so the exit dialog appears only when
     * pendingClickView is null. Confirming hands over to the base back handling.
     */
    override fun doOnBackPressed() {
        if (findViewById<ConstraintLayout>(ViewId.clChange).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(ViewId.clChange).visibility = View.GONE
            return
        }
        pendingClickView?.callOnClick() ?: QMUIDialog.MessageDialogBuilder(mContext)
            .setMessage("确定要退出编辑吗？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                super.doOnBackPressed()
            }.show()
    }


    /**
     * Decodes the file again on every call. With either filter level nonzero, a loading indicator
     * is shown and the new bitmap is processed on a new thread; otherwise it is shown at once.
     * first asks for the image to be centred after display.
     */
    private fun loadImage(first: Boolean) {
        val sourceBitmap = BitmapFactory.decodeFile(filePath)
        when {
            smoothLevel != 0 || whiteLevel != 0 -> {
                showLoading("")
                thread(block = SmoothSkinTask(sourceBitmap, this@EditActivity, first))
            }

            else -> {
                findViewById<ImageView>(ViewId.ivPhoto).apply {
                    setImageBitmap(sourceBitmap)
                    if (first) post { centerImage() }
                }
            }
        }
    }

    /**
     * first is the first-load flag passed from loadImage. When it is true the image is centred
     * after display.
     */
    private class SmoothSkinTask(
        private val bitmap: Bitmap,
        private val activity: EditActivity,
        private val first: Boolean
    ) : () -> Unit {
        /**
         * Runs on the worker thread started by loadImage.
         */
        override fun invoke() {
            processSkin()
        }

        /**
         * The levels are read from the activity when processing runs, not when the task was
         * created. The call's return value is not used; the same bitmap object is shown
         * afterwards.
         */
        private fun processSkin() {
            PhotoProcessing.handleSmoothAndWhiteSkin(
                bitmap,
                activity.smoothLevel, activity.whiteLevel
            )

            // View updates must run on the UI thread, so the result is handed back through
            // runOnUiThread.
            activity.runOnUiThread {
                applyResultOnUi(activity, bitmap, first)
            }
        }

        /**
         * Dismisses the loading indicator that loadImage showed, then displays the bitmap and
         * centres it if this was the first load.
         */
        private fun applyResultOnUi(activity: EditActivity, bitmap: Bitmap, first: Boolean) {
            activity.dismissLoading()
            val imageView = activity.findViewById<ImageView>(ViewId.ivPhoto)
            imageView.setImageBitmap(bitmap)
            if (first) imageView.post { centerImageView(activity) }
        }

        private fun centerImageView(activity: EditActivity) {
            activity.imageTouchListener.inParentCentre()
        }
    }


    private fun centerImage() {
        imageTouchListener.inParentCentre()
    }

    /**
     * Sizes the preview frame. If 1.5 times the electronic size exceeds either current layout
     * dimension, the frame falls back to exactly the electronic size; for example, lp 600x800 with
     * a 413x579 model gives 619.5 > 600, so the frame becomes 413x579. MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) params always take this branch. Both paths then load with first=true.
     */
    private fun resizePreview() {

        val lp = findViewById<FrameLayout>(ViewId.flPhoto).layoutParams
        if (idPhotoModel.electronicWidth * printScale > lp.width || idPhotoModel.electronicHeight * printScale > lp.height) {
            lp.width = idPhotoModel.electronicWidth
            lp.height = idPhotoModel.electronicHeight
            findViewById<FrameLayout>(ViewId.flPhoto).layoutParams = lp
            loadImage(true)
            return
        }
        lp.apply {
            width = (idPhotoModel.electronicWidth * printScale).toInt()
            height = (idPhotoModel.electronicHeight * printScale).toInt()
            findViewById<FrameLayout>(ViewId.flPhoto).layoutParams = lp
            loadImage(true)
        }
    }

    /**
     * Removes the first sticker step found in the stack's item list. The loop breaks right after
     * the removal, so iteration never continues over the changed list. stepBack runs once when a
     * step was removed, and both buttons are then refreshed from canStep.
     */
    private fun removeStickerStep() {
        var removed = false
        editStack.getItems().apply {
            for (bean in this) {
                if (bean.eventType == 1) {
                    editStack.getItems().remove(bean)
                    removed = true
                    break
                }
            }
        }
        if (removed) {
            editStack.stepBack()
        }
        findViewById<QMUIAlphaImageButton>(ViewId.btnUndo).isSelected = editStack.canStep(true)
        findViewById<QMUIAlphaImageButton>(ViewId.btnRedo).isSelected = editStack.canStep(false)
    }
    /**
     * The photo is panned or zoomed only while no sticker is current, so a gesture on a selected
     * sticker does not also move the photo.
     */
    private fun onStickerTouch(event: MotionEvent) {
        if (findViewById<StickerView>(ViewId.stickerView).currentSticker == null) {
            imageTouchListener.onTouch(findViewById<ImageView>(ViewId.ivPhoto), event)
        }
    }


    /**
     * An inner class, so it can be created from initColorList with the activity's context in
     * scope; each item is a colour int.
     */
    private inner class ColorAdapter(colors: List<Int>) :
        SelectableAdapter<Int, BaseViewHolder>(R.layout.item_color, colors) {

        private fun bindColor(holder: BaseViewHolder, color: Int) {
            holder.apply {
                // The check mark is shown when the colour's list index equals selectedPosition.
                // getItemPosition finds the first equal item, so only the first of two identical
                // colours could ever show as checked.
                setVisible(R.id.v_checked, getItemPosition(color) == selectedPosition)
                setBackgroundColor(R.id.v_color, color)
            }
        }

        override fun convert(holder: BaseViewHolder, item: Int) {
            bindColor(holder, item)
        }
    }
}
