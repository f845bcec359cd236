/*
 * A view that shows a photo, finds up to two faces in it and lets the user trade them. setImage
 * runs face detection and fills rects with two selection rectangles. cropFaces or swapFaces then
 * cut each rectangle out of baseImage, mask it and build a sprite placed at the other rectangle's
 * position. facesReady switches both drawing and touch handling from rectangle mode to sprite
 * mode. baseImage, the scroll bitmaps and the view size are static fields, so every instance
 * shares them.
 */
package com.calsaro.face.swap.faceswap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.FaceSprite;
import unnamed.ImageUtils;
import unnamed.SelectionRect;

public class Neev_FaceSwapView extends View{

	/**
	 * Pointer position from the previous touch event. Move deltas are measured from it, so each
	 * move applies only the step since the last event.
	 */
	public float lastX, lastY; 
	public Context context;
	public int selectedHandle = -1;
	/**
	 * Sprites exist only after cropFaces or swapFaces. Index 0 is cut from rectangle 1 and placed
	 * at rectangle 0, and index 1 the reverse.
	 */
	public ArrayList<FaceSprite> faces = new ArrayList<>();
	public int backgroundResId = R.drawable.bg;	
	public ScaleGestureDetector scaleDetector;
	/**
	 * Crop rectangles filled by setImage. The crop methods read indexes 0 and 1, so at least two
	 * entries must exist before they run.
	 */
	public ArrayList<SelectionRect> rects = new ArrayList<SelectionRect>();
	public static Bitmap baseImage;
	/**
	 * Running pinch scale, kept between 0.5 and 2.0 by onScale.
	 */
	public float scaleFactor = 1f;
	public static Bitmap verticalScroll, horizontalScroll;
	/**
	 * Set in onMeasure. setImage uses their ratio to pick the height of the zoomed crop.
	 */
	public static float viewWidth, viewHeight;
	public boolean facesReady;
	/**
	 * Index into faces of the sprite chosen by the last touch-down, or -1 when none is chosen.
	 */
	public  int selectedFace = -1;

	// Clips the bitmap to the shape of the face mask.
	public Bitmap maskBitmap(Bitmap src)
	{
		Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.facemask);
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		// The mask is stretched to the source size, so its shape covers the whole crop whatever
		// the crop's dimensions.
		Bitmap scaledMask = Bitmap.createScaledBitmap(mask, src.getWidth(), src.getHeight(), true);
		
		mCanvas.drawBitmap(scaledMask, 0, 0, null);
		Paint paint2 = new Paint();
		// SRC_IN keeps each source pixel only where the mask already drawn on the canvas has
		// alpha, and takes that alpha. Pixels outside the mask shape end up transparent.
		paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mCanvas.drawBitmap(src, 0, 0, paint2);
		return result;
	}
	public Neev_FaceSwapView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Must run before the first touch or draw, because onTouchEvent uses scaleDetector without a
	 * null check.
	 */
	public void init(Context context) {

		this.context = context;
		baseImage = BitmapFactory.decodeResource(context.getResources(),
				backgroundResId);
		verticalScroll = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.vertical_scroll);
		horizontalScroll = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.horizontal_scroll);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The per-event factor multiplies into the running value before clamping. For example,
			// 1.5 times 1.6 gives 2.4, which is clamped to 2.0. Only the first selected sprite
			// receives the new value.
			scaleFactor *= detector.getScaleFactor();
			scaleFactor = Math.max(0.5f, Math.min(scaleFactor, 2.0f));
			if(facesReady){

				for (int i = 0; i < faces.size(); i++) {
					if(faces.get(i).isSelected()){

						faces.get(i).setScale(scaleFactor);
						invalidate();
						break;
					}
				}	
			}
			return true;
		}
	}

	/**
	 * Does nothing until sprites exist and one has been selected by touch.
	 */
	public void scaleSelected(float f){
		if(facesReady){
			if(selectedFace!=-1){
				faces.get(selectedFace).scale(f);
				invalidate();
			}
		}
	}
	public void cropFaces(){
		if(facesReady){
			// In sprite mode, sprites 0 and 1 trade bitmaps, each resized to the other's
			// dimensions. face1 holds sprite 0's old bitmap so the second assignment can still use
			// it.
			Bitmap face1 =faces.get(0).getBitmap();
			faces.get(0).setBitmap(Bitmap.createScaledBitmap(faces.get(1).getBitmap(), face1.getWidth(), face1.getHeight(), true));
			faces.get(1).setBitmap(Bitmap.createScaledBitmap(face1, faces.get(1).getBitmap().getWidth(), faces.get(1).getBitmap().getHeight(), true));
		}else{
			// Crop area of each rectangle, clamped to the image bounds
			int left1;
			int top1;
			int right1;
			int bottom1;
			// Clamping keeps the crop origin at 0 or more. The width is cut to reach only to the
			// image edge. For example, with an image 500 wide, x 450 and width 100, the width
			// becomes 50.
			if((int)rects.get(1).getX()>0){
				left1 =(int)rects.get(1).getX(); 
			}else{
				left1 = 0 ;
			}
			if((int)rects.get(1).getY()>0){
				top1 =(int)rects.get(1).getY(); 
			}else{
				top1 = 0 ;
			}
			if(((int)rects.get(1).getX()+rects.get(1).getWidth())<=baseImage.getWidth()){
				right1 =rects.get(1).getWidth();
			}else{
				right1 = baseImage.getWidth()-(int)rects.get(1).getX(); 
			}
			if((int)rects.get(1).getY()+rects.get(1).getHeight()<=baseImage.getHeight()){
				bottom1 =rects.get(1).getHeight();
			}else{
				bottom1 = baseImage.getHeight()-(int)rects.get(1).getY(); 
			}
			Bitmap cropped1 = Bitmap.createBitmap(baseImage, left1, top1, right1, bottom1);
			cropped1 = maskBitmap(cropped1);
			// Cut from rectangle 1 but placed at rectangle 0's position, and the second sprite
			// does the opposite. That placement is what makes the faces trade places.
			FaceSprite sprite1 = new FaceSprite(cropped1, rects.get(0).getX(), rects.get(0).getY());
			faces.add(sprite1);

			int left;
			int top;
			int right;
			int bottom;			
			if((int)rects.get(0).getX()>0){
				left =(int)rects.get(0).getX(); 
			}else{
				left = 0 ;
			}
			if((int)rects.get(0).getY()>0){
				top =(int)rects.get(0).getY(); 
			}else{
				top = 0 ;
			}
			if(((int)rects.get(0).getX()+rects.get(0).getWidth())<=baseImage.getWidth()){
				right =rects.get(0).getWidth(); 
			}else{
				right = baseImage.getWidth()-(int)rects.get(0).getX(); 
			}
			if((int)rects.get(0).getY()+rects.get(0).getHeight()<=baseImage.getHeight()){
				bottom =rects.get(0).getHeight(); 
			}else{
				bottom = baseImage.getHeight()-(int)rects.get(0).getY(); 
			}
			Bitmap cropped = Bitmap.createBitmap(baseImage, left, top, right, bottom);
			cropped = maskBitmap(cropped);

			FaceSprite sprite = new FaceSprite(cropped, rects.get(1).getX(), rects.get(1).getY());
			faces.add(sprite);
			// Clearing rects leaves only the sprites for onDraw and onTouchEvent, which switch on
			// facesReady below.
			rects.clear();
		}
		facesReady = true;
		invalidate();
	}
	/**
	 * Works like cropFaces, but each masked crop also goes through ImageUtils.transformBitmap. In
	 * sprite mode it transforms only the selected sprite's bitmap and does not trade bitmaps.
	 */
	public void swapFaces(){
		if(!facesReady){
			int left1;
			int top1;
			int right1;
			int bottom1;
			if((int)rects.get(1).getX()>0){
				left1 =(int)rects.get(1).getX(); 
			}else{
				left1 = 0 ;
			}
			if((int)rects.get(1).getY()>0){
				top1 =(int)rects.get(1).getY(); 
			}else{
				top1 = 0 ;
			}
			if(((int)rects.get(1).getX()+rects.get(1).getWidth())<=baseImage.getWidth()){
				right1 =rects.get(1).getWidth();
			}else{
				right1 = baseImage.getWidth()-(int)rects.get(1).getX(); 
			}
			if((int)rects.get(1).getY()+rects.get(1).getHeight()<=baseImage.getHeight()){
				bottom1 =rects.get(1).getHeight();
			}else{
				bottom1 = baseImage.getHeight()-(int)rects.get(1).getY(); 
			}
			Bitmap cropped1 = Bitmap.createBitmap(baseImage, left1, top1, right1, bottom1);
			
			cropped1 = maskBitmap(cropped1);
			cropped1 = ImageUtils.transformBitmap(cropped1);
			FaceSprite sprite1 = new FaceSprite(cropped1, rects.get(0).getX(), rects.get(0).getY());
			faces.add(sprite1);
			int left;
			int top;
			int right;
			int bottom;			
			if((int)rects.get(0).getX()>0){
				left =(int)rects.get(0).getX(); 
			}else{
				left = 0 ;
			}
			if((int)rects.get(0).getY()>0){
				top =(int)rects.get(0).getY(); 
			}else{
				top = 0 ;
			}
			if(((int)rects.get(0).getX()+rects.get(0).getWidth())<=baseImage.getWidth()){
				right =rects.get(0).getWidth(); 
			}else{
				right = baseImage.getWidth()-(int)rects.get(0).getX(); 
			}
			if((int)rects.get(0).getY()+rects.get(0).getHeight()<=baseImage.getHeight()){
				bottom =rects.get(0).getHeight(); 
			}else{
				bottom = baseImage.getHeight()-(int)rects.get(0).getY(); 
			}
			Bitmap cropped = Bitmap.createBitmap(baseImage, left, top, right, bottom);

			cropped = maskBitmap(cropped);
			cropped = ImageUtils.transformBitmap(cropped);
			FaceSprite sprite = new FaceSprite(cropped, rects.get(1).getX(), rects.get(1).getY());

			faces.add(sprite);
			rects.clear();
		}else{
			
			if(selectedFace!=-1){
				faces.get(selectedFace).setBitmap(ImageUtils.transformBitmap(faces.get(selectedFace).getBitmap()));
			}else{
				// No sprite is selected, so the user is asked to touch one first.
				Toast.makeText(context, "Please select face by touching it", Toast.LENGTH_LONG).show();
			}
		}
		facesReady = true;
		invalidate();
	}
	/**
	 * Clears the selection flags and the rectangles, but leaves facesReady, selectedFace and the
	 * sprites unchanged.
	 */
	public void reset(){
		for (int i = 0; i < faces.size(); i++) {
			faces.get(i).setSelected(false);
		}
		rects.clear();
		invalidate();
	}
	public int getSelectedFace(){
		return selectedFace;
	}
	@SuppressLint("WrongCall")
	@Override
	public void onDraw(Canvas canvas) {
		// The base image is drawn at its own pixel size from the top-left corner. On top of it go
		// either the sprites or the rectangles, never both.
		super.onDraw(canvas);

		if (baseImage != null) {
			canvas.drawBitmap(baseImage, 0, 0, null);
		}
		if(facesReady){
			for (int i = 0; i < faces.size(); i++) {
				faces.get(i).draw(canvas);
			}	
		}else{
			for (int i = 0; i < rects.size(); i++) {
				rects.get(i).draw(canvas);
			}
		}
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The view takes the full screen width and 80% of the
		// screen height, so a 1080x1920 screen gives 1080x1536.
		setMeasuredDimension(Neev_MainActivity.screenWidth, (int) (Neev_MainActivity.screenHeight * 0.8));
		viewWidth = Neev_MainActivity.screenWidth;
		viewHeight = (float) (Neev_MainActivity.screenHeight * 0.8);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The scale detector sees every event first, so a pinch can resize a sprite while the same
		// events also drive moves.
		scaleDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			lastX = event.getX();
			lastY = event.getY();
			if(facesReady){
				// Sprites are tested in list order. The first one that reports itself selected
				// after touchDown becomes selectedFace, the others are deselected, and later
				// sprites never receive this touchDown.
				for (int i = 0; i < faces.size(); i++) {
					faces.get(i).touchDown(lastX, lastY);
					if(faces.get(i).isSelected()){
						selectedFace = i;

						for (int j = 0; j < faces.size(); j++) {
							if(j!=selectedFace){
								faces.get(j).setSelected(false);
							}
						}
						// Returning true on ACTION_DOWN keeps the following move and up events of
						// this gesture coming to the view.
						return true;
					}
				}
				// A touch that lands on no sprite clears selectedFace, so scaleSelected and
				// swapFaces then ignore the sprites.
				selectedFace = -1;
			}else{
				for (int i = 0; i < rects.size(); i++) {
					rects.get(i).touchDown(lastX, lastY);
				}
			}
			return true;
		}
		case MotionEvent.ACTION_MOVE: {

			if(facesReady){
				for (int i = 0; i < faces.size(); i++) {
					if(faces.get(i).isSelected()){
						faces.get(i).move(
								event.getX() - lastX,
								event.getY() - lastY);
					}
				}	
			}else{
				// In rectangle mode every rectangle receives the delta. Each SelectionRect's own
				// touch state decides what it does with it.
				for (int i = 0; i < rects.size(); i++) {
					rects.get(i).move(
							event.getX() - lastX,
							event.getY() - lastY);
				}
				if (selectedHandle != -1) {
					rects.get(selectedHandle).move(
							event.getX() - lastX,
							event.getY() - lastY);
				}
			}

			// The last position is updated after the move, so the next event yields only the
			// incremental delta.
			lastX = event.getX();
			lastY = event.getY();
			invalidate();

			break;
		}

		case MotionEvent.ACTION_UP: {
			if(!facesReady){
				for (int i = 0; i < rects.size(); i++) {
					rects.get(i).touchUp();
				}	
			}
			lastX = event.getX();
			lastY = event.getY();
			invalidate();

			break;
		}
		}
		return super.onTouchEvent(event);
	}
	public void setImage(Bitmap bmp){
		System.gc();
		baseImage = bmp;
		Bitmap fD = ImageUtils.prepareForFaceDetection(bmp);
		// Detection is capped at two faces on the copy returned by prepareForFaceDetection.
		// Midpoints and eye distances are then used as baseImage coordinates.
		FaceDetector.Face[] detectedFaces= new FaceDetector.Face[2];
		FaceDetector faceDetector= new FaceDetector(fD.getWidth(), fD.getHeight(), 2);
		int count=faceDetector.findFaces(fD, detectedFaces);
		System.gc();
		if (count >=2 ) {
			FaceDetector.Face f1 = detectedFaces[0];
			PointF midPoint1= new PointF();
			f1.getMidPoint(midPoint1);
			float eyesDistance1= f1.eyesDistance()/1f;
			float x1=midPoint1.x;
			float y1=midPoint1.y;


			FaceDetector.Face f2 = detectedFaces[1];
			PointF midPoint2= new PointF();
			f2.getMidPoint(midPoint2);
			float eyesDistance2= f2.eyesDistance()/1f;
			float x2=midPoint2.x;
			float y2=midPoint2.y;
			float left;
			float top;
			// The crop spans from the leftmost face's midpoint minus two eye distances to the
			// rightmost face's midpoint plus two eye distances. The top comes from the higher
			// face, and all edges are clamped to the image.
			if(x1 < x2){
				left = x1 - eyesDistance1*2;
			}else{
				left = x2 - eyesDistance2*2;
			}
			if(left <=0){
				left = 0;
			}
			if(y1 < y2){
				top = y1 - eyesDistance1*2;
			}else{
				top = y2 - eyesDistance2*2;
			}
			if(top <=0){
				top = 0;
			}

			float right;
			float bottom;
			if(x1 > x2){
				right = x1 + eyesDistance1*2;
			}else{
				right = x2 + eyesDistance2*2;
			}
			if(right > baseImage.getWidth()){
				right = baseImage.getWidth();
			}
			right = right - left;
			// The crop height follows the view's aspect ratio. For example, a 1080x1536 view and a
			// crop 400 wide give a height of about 569, which is trimmed if it passes the bottom
			// of the image.
			bottom = (viewHeight * right) / viewWidth;
			if((top+bottom) >= baseImage.getHeight()){
				bottom = baseImage.getHeight()-top;
			}
		
			
			Matrix m = new Matrix();
			// The crop is scaled up to the original image width, so an 800-wide image and a
			// 400-wide crop give a scale of 2. scaleValue is taken before baseImage is replaced.
			float scaleValue= (float)baseImage.getWidth()/right;
			m.setScale(scaleValue, scaleValue);
			baseImage = Bitmap.createBitmap(baseImage, (int)left, (int)top,(int)right, (int)bottom, m, true);
			// Each face box reaches one eye distance to each side and 1.7 eye distances up and
			// down. It is shifted by the crop origin and then scaled. For example, midpoint
			// (300,250), eye distance 40, origin (100,50) and scale 2 give a left edge of 320 and
			// a top edge of 264.
			rects.add(new SelectionRect(
					((x1-left)-eyesDistance1)*scaleValue, ((y1-top)-(eyesDistance1*1.7f))*scaleValue , 
					((x1-left)+eyesDistance1)*scaleValue, ((y1-top)+(eyesDistance1*1.7f))*scaleValue));



			rects.add(new SelectionRect(
					((x2-left)-eyesDistance2)*scaleValue ,((y2-top)-(eyesDistance2*1.7f))*scaleValue, 
					((x2-left)+eyesDistance2)*scaleValue, ((y2-top)+(eyesDistance2*1.7f))*scaleValue));

		}else if(count == 1 ){
			// With one face, its box stays in the uncropped image coordinates, and a default box
			// over the left part of the image stands in for the second face.
			FaceDetector.Face f = detectedFaces[0];
			PointF midPoint= new PointF();
			f.getMidPoint(midPoint);
			float eyesDistance= f.eyesDistance()/1f;
			float x=midPoint.x;
			float y=midPoint.y;

			rects.add(new SelectionRect(x-eyesDistance, (float)(y-(eyesDistance*1.7)), x+eyesDistance, (float)(y+(eyesDistance*1.7))));

			rects.add(new SelectionRect(
					baseImage.getWidth() * 0.10f,
					baseImage.getHeight() *0.10f,
					baseImage.getWidth() * 0.45f,
					baseImage.getHeight() * 0.70f
					)); 
			
			invalidate();
			Toast.makeText(context, "Please Set Image Manually ", Toast.LENGTH_LONG).show();

			// Returning here skips the final invalidate, which is why one is called just above.
			return;

		}else{
			// No face found: place two default rectangles
			rects.add(new SelectionRect(
					baseImage.getWidth() * 0.10f,
					baseImage.getHeight() *0.10f,
					baseImage.getWidth() * 0.45f,
					baseImage.getHeight() * 0.70f
					)); 
			// The two default boxes cover 10–45% and 60–90% of the width and 10–70% of the height.
			// On an 800x600 image the first runs from (80,60) to (360,420).
			rects.add(new SelectionRect(
					baseImage.getWidth() * 0.60f,
					baseImage.getHeight() *0.10f,
					baseImage.getWidth() * 0.9f,
					baseImage.getHeight() * 0.70f
					));
		}

		invalidate();
	}
	
	
}
