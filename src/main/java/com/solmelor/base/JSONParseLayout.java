/*
 * Builds Android view hierarchies at run time from assets and JSON instead of XML resources. The
 * static getters load fixed asset images, wrap them as drawables and register each one in
 * StaticParameter.bitmap_hash under a key before returning it. decodeJSONLayout turns a
 * GBK-encoded JSON asset into a RelativeLayout or LinearLayout root with ImageView, Button and
 * TextView children. getSudokuView and getTableScreenView build fixed panels filled from a
 * JSONObject. All of them read the shared static _context, so an instance must be constructed
 * before any is called, and sizes written as a number followed by '|auto' are scaled from the
 * StaticParameter standard dimensions to the screen dimensions.
 */
package com.solmelor.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.data.StaticParameter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParseLayout {
	
	/**
	 * Shared by every static getter and every instance method. Each constructor call replaces it
	 * for all of them, so the context passed in last is the one used for asset access and view
	 * creation.
	 */
	static Context _context;
	/**
	 * Only stores the context in the static field; constructing an instance is what makes the
	 * static getters usable.
	 */
	public JSONParseLayout(Context con){
		_context = con;
	}
	
	/**
	 * 从assets中读取图片，失败时返回null
	 */
	 public static Bitmap getImageFromAssetsFile(Context _context,String fileName)  
	    {  
	        // Stays null when opening the asset throws IOException, and BitmapFactory.decodeStream
	        // also yields null for data it cannot decode, so callers can get null either way. The
	        // parameter shadows the static _context field, so callers may pass any context.
	        Bitmap image = null;  
	        AssetManager am = _context.getResources().getAssets();  
	        try  
	        {  
	            InputStream is = am.open(fileName);  
	            image = BitmapFactory.decodeStream(is);  
	            is.close();  
	        }  
	        catch (IOException e)  
	        {  
	            e.printStackTrace();  
	        }  
	  
	        return image;  
	  
	    }  
	 /**
	  * Loads the image again on every call and overwrites the "huodongbg" entry in
	  * StaticParameter.bitmap_hash with the new drawable.
	  */
	 public static Drawable getHuodongLayoutBG(){
		 Drawable res =  new BitmapDrawable(getImageFromAssetsFile(_context,"image/activity_bg.jpg"));
		 StaticParameter.bitmap_hash.put("huodongbg", res);  
		return res; 
	}
	
	 /**
	  * Builds a NinePatchDrawable from the chunk carried by the bitmap itself, so the image
	  * stretches along its marked regions. The bitmap is dereferenced directly, so a null result
	  * from the asset loader throws here rather than returning.
	  */
	 public static Drawable getHuodongLayoutTop(){
		 Bitmap bitmap = getImageFromAssetsFile(_context, "image/activity_popu_top.9.png");   
		NinePatch nine = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
		NinePatchDrawable drawable = new NinePatchDrawable(nine);
		 StaticParameter.bitmap_hash.put("huodongtop", drawable);  
			return drawable; 
		}
	 /**
	  * The drawable comes from LanveriaInputBitmap, built with the same background asset path that
	  * getHuodongLayoutBG uses, and is registered under "inputdialog".
	  */
	 public static Drawable getInputDialogBG(){
		 LanveriaInputBitmap drawable = new LanveriaInputBitmap(_context,0,0,"image/activity_bg.jpg");
			StaticParameter.bitmap_hash.put("inputdialog", drawable); 
			return drawable; 
		}
	 /**
	  * Registered under "cancelbutton"; each call replaces any earlier entry with a new drawable.
	  */
	 public static Drawable getCancelButton(){
			 Drawable res =  new BitmapDrawable(getImageFromAssetsFile(_context,"image/01/loading_cancel.png"));
			 StaticParameter.bitmap_hash.put("cancelbutton", res); 
			return res; 
		}
	 /**
	  * Picks the background form by StaticParameter.appid. The three listed ids, compared ignoring
	  * case, get a stretchable nine-patch from activity_popu.9.png, and every other id gets a
	  * plain bitmap from activity_popu.png. Either result is registered under "subhuodongbg".
	  */
	 public static Drawable getSubHuodongLayoutBG(){
			 Drawable res = null;
			 if(StaticParameter.appid.equalsIgnoreCase("1000") 
					 || StaticParameter.appid.equalsIgnoreCase("9300")
					 || StaticParameter.appid.equalsIgnoreCase("9605")){
				 Bitmap bitmap = getImageFromAssetsFile(_context, "image/activity_popu.9.png");   
				 NinePatch nine = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
				 res=new NinePatchDrawable(nine);
			 }else{
				 res = new BitmapDrawable(getImageFromAssetsFile(_context,"image/activity_popu.png"));
			 }
			 StaticParameter.bitmap_hash.put("subhuodongbg", res);  
			return res; 
		}
	 
	 /**
	  * Instance helper used by getSudokuView and getTableScreenView to wrap their background
	  * bitmaps.
	  */
	 public Drawable bitmapToDrawable(Bitmap bitmap){
		 return new BitmapDrawable(bitmap);
	 }
	 /*
	  * 返回json生成的view
	  */
	 public View decodeJSONLayout(String filename){
		 // Returned unchanged from every exit. It is null if reading or parsing fails before the
		 // root is created; otherwise it is the root holding whatever children were added before
		 // any failure.
		 View mainLayout = null;
		 try {
			 InputStream is = _context.getResources().getAssets().open(filename);
			 // The buffer is sized from available(), and the asset is read with one read call
			 // before it is decoded.
			 int size = is.available();  
	         // Read the entire asset into a local byte buffer.  
	         byte[] buffer = new byte[size];  
	         is.read(buffer);  
	         // The bytes are decoded as GBK, so layout files must be stored in that encoding for
	         // non-ASCII text to come out right.
	         String json = new String(buffer, "GBK");
	         is.close();
	         JSONObject jsonObject = new JSONObject(json);
	         JSONObject layoutobj = jsonObject.getJSONObject("layout");
         	 // The root "layout" object must have width, height and style. getString throws
         	 // JSONException when any of them is missing, which ends in the outer catch.
         	 String width = layoutobj.getString("width");
         	 String height = layoutobj.getString("height");
         	 
         	 // At most one of these flags becomes true, one for each recognised style. They decide
         	 // which LayoutParams class every child gets and which container cast receives it.
         	 boolean isR=false,isL=false;
         	 RelativeLayout.LayoutParams mainRParams = null;
         	 LinearLayout.LayoutParams mainLParams = null;
         	 String bgStr="";
         	 if(layoutobj.has("background"))bgStr=layoutobj.getString("background");
         	 // Style matching ignores case, so "relativelayout" selects the same branch as
         	 // "RelativeLayout".
         	 if(layoutobj.getString("style").equalsIgnoreCase("RelativeLayout")){
         		isR=true;
         		mainLayout = new RelativeLayout(_context);
	         	 // Each dimension is resolved in order. Text containing "auto" is scaled by
	         	 // getRealSize (type 0 for width, 1 for height); "wrap_content" and "fill_parent"
	         	 // map to the LayoutParams constants; anything else is parsed as plain unscaled
	         	 // pixels, so "200" gives 200.
	         	 mainRParams =new RelativeLayout.LayoutParams(
	         			 width.contains("auto")?getRealSize(width,0):(width.equalsIgnoreCase("wrap_content")?LayoutParams.WRAP_CONTENT:(width.equalsIgnoreCase("fill_parent")?LayoutParams.FILL_PARENT:Integer.parseInt(width)))
	         			 ,height.contains("auto")?getRealSize(height,1):(height.equalsIgnoreCase("wrap_content")?LayoutParams.WRAP_CONTENT:(height.equalsIgnoreCase("fill_parent")?LayoutParams.FILL_PARENT:Integer.parseInt(height))));
	         	 mainLayout.setLayoutParams(mainRParams);
         	 }else if(layoutobj.getString("style").equalsIgnoreCase("LinearLayout")){
         		isL=true;
         		mainLayout = new LinearLayout(_context);
         		mainLParams = new LinearLayout.LayoutParams(width.contains("auto")?getRealSize(width,0):(width.equalsIgnoreCase("wrap_content")?LayoutParams.WRAP_CONTENT:(width.equalsIgnoreCase("fill_parent")?LayoutParams.FILL_PARENT:Integer.parseInt(width)))
		         			 ,height.contains("auto")?getRealSize(height,1):(height.equalsIgnoreCase("wrap_content")?LayoutParams.WRAP_CONTENT:(height.equalsIgnoreCase("fill_parent")?LayoutParams.FILL_PARENT:Integer.parseInt(height))));
         		mainLayout.setLayoutParams(mainLParams);
         	 }
	         // A failure while setting the background returns the root at once, before any child
	         // from "item" is built.
	         try {
	        	 if(bgStr.length()>0){
					Bitmap res = getImageFromAssetsFile(_context,bgStr);
					mainLayout.setBackgroundDrawable(new BitmapDrawable(res));
        	 	}
			 } catch (Exception e) {
				 e.printStackTrace();
				 return mainLayout;
			}
	         // Children are built and added in array order, and that is also the order a
	         // LinearLayout root lays them out in.
	         JSONArray jsonArray = jsonObject.getJSONArray("item");
			 
			 for (int i = 0; i < jsonArray.length(); i++) {
				 JSONObject childobj = jsonArray.getJSONObject(i);
				 String childWidth = childobj.getString("width");
				 String childHeight = childobj.getString("height");
				 int[] margins = new int[4]; 
				 // The "margin" array is required. Its entries are read as left, top, right,
				 // bottom, matching the argument order of setMargins below.
				 JSONArray marginArray = childobj.getJSONArray("margin");
				 if(marginArray.length()!=0){
					 for (int j = 0; j < marginArray.length(); j++) {
						 // Entries containing "auto" are scaled by getMarginSize using their
						 // index, so left and right follow the width ratio and top and bottom
						 // follow the height ratio. For example, "20|auto" at index 1 with
						 // screen_height 1080 and standard_height 720 gives 20*1080/720 = 30.
						 // Other entries are raw pixels.
						 margins[j] = marginArray.getString(j).contains("auto")?getMarginSize(marginArray.getString(j),j):Integer.parseInt(marginArray.getString(j));
					 }
				 }else{
					 // With an empty margin array, all four margins are zero.
					 for (int j = 0; j < 4; j++) {
						 margins[j] = 0;
					 }
				 }
					 if(StaticParameter.screen_width>1920){
						 
					 }else if(StaticParameter.screen_width<=1920	&& StaticParameter.screen_width>1280){
						 if(StaticParameter.appid.equalsIgnoreCase("9802")){
							 
						 }
					 }
				 
				 // Only the params object that matches the root type is created, so the other
				 // stays null and setLayoutParams below takes the non-null one.
				 LinearLayout.LayoutParams params1= null;
	         	 RelativeLayout.LayoutParams params2 = null;
	         	View v=null;
				 if(isR){
					 params2 = 
			         			 new RelativeLayout.LayoutParams(
			         					 childWidth.contains("auto")?getRealSize(childWidth,0):(childWidth.equalsIgnoreCase("wrap_content")?LayoutParams.WRAP_CONTENT:(childWidth.equalsIgnoreCase("fill_parent")?LayoutParams.FILL_PARENT:Integer.parseInt(childWidth)))
			         					 ,childHeight.contains("auto")?getRealSize(childHeight,1):(childHeight.equalsIgnoreCase("wrap_content")?LayoutParams.WRAP_CONTENT:(childHeight.equalsIgnoreCase("fill_parent")?LayoutParams.FILL_PARENT:Integer.parseInt(childHeight))));
					 params2.setMargins(margins[0], margins[1], margins[2], margins[3]);
				 }else if(isL){
					 params1 = new LinearLayout.LayoutParams(childWidth.contains("auto")?getRealSize(childWidth,0):(childWidth.equalsIgnoreCase("wrap_content")?LayoutParams.WRAP_CONTENT:(childWidth.equalsIgnoreCase("fill_parent")?LayoutParams.FILL_PARENT:Integer.parseInt(childWidth)))
					         			 ,childHeight.contains("auto")?getRealSize(childHeight,1):(childHeight.equalsIgnoreCase("wrap_content")?LayoutParams.WRAP_CONTENT:(childHeight.equalsIgnoreCase("fill_parent")?LayoutParams.FILL_PARENT:Integer.parseInt(childHeight))));
					 params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
				 }
				 
		         // The child style is matched ignoring case. An ImageView's "src" is an asset path
		         // loaded through getImageFromAssetsFile, so a missing file gives an empty image.
		         if(childobj.getString("style").equalsIgnoreCase("ImageView")){
		        	 v = new ImageView(_context);
		        	 v.setLayoutParams(params1!=null?params1:params2);
		        	 String imgUrl = childobj.getString("src");
		        	 Bitmap res = getImageFromAssetsFile(_context, imgUrl);  
		        	 ((ImageView)v).setImageBitmap(res);
		        	 boolean i_animation = childobj.getBoolean("animation");
		         }else if(childobj.getString("style").equalsIgnoreCase("Button")){
		        	 // Button background and text are both optional; an absent or empty value
		        	 // leaves the platform default in place.
		        	 v = new Button(_context);
		        	 v.setLayoutParams(params1!=null?params1:params2);
		        	 String bg = "";
		        	 if(childobj.has("background"))bg=childobj.getString("background");
		        	 if(bg.length()>0){
						 Bitmap res = getImageFromAssetsFile(_context,bg);
						 v.setBackgroundDrawable(new BitmapDrawable(res));
		        	}
		        	 String txt = "";
		        	 if(childobj.has("text"))txt=childobj.getString("text");
		        	 if(txt.length()>0)((Button)v).setText(txt);
		         }else if(childobj.getString("style").equalsIgnoreCase("TextView")){
		         	v = new TextView(_context);
		         	v.setLayoutParams(params1!=null?params1:params2);
		        	 // The int that held the asset byte count is reused here. Text size defaults
		        	 // to 12, which setTextSize(float) reads as scaled pixels.
		        	 size = 12;
		         	if(childobj.has("size")){
		         		size = childobj.getInt("size");
		         	}
		        	 ((TextView)v).setTextSize(size);
		        	 int fontColor = Color.BLACK;
		        	 if(childobj.has("color")){
		        		// The color array is read as red, green and blue at indices 0 to 2;
		        		// without it the text stays black.
		        		JSONArray j_color = childobj.getJSONArray("color");
			        	fontColor = Color.rgb(j_color.getInt(0),j_color.getInt(1), j_color.getInt(2));
		        	 }
		        	 ((TextView)v).setTextColor(fontColor);
		        	 // "text" is required, but the loading text is what gets shown
		        	 String txt = childobj.getString("text");
		        	 ((TextView)v).setText(StaticParameter.loading);
		        	 // Only "left" and "right" are matched, ignoring case; any other gravity
		        	 // string centres the text.
		        	 if(childobj.has("gravity")){
			        	 String root_gravity = childobj.getString("gravity");
			        	 ((TextView)v).setGravity(root_gravity.equalsIgnoreCase("left")?Gravity.LEFT:(root_gravity.equalsIgnoreCase("right")?Gravity.RIGHT:Gravity.CENTER));
		        	 }
		         }
		         // The cast follows the root type chosen earlier: RelativeLayout when isR is set,
		         // otherwise LinearLayout.
		         if(isR){
		        	 ((RelativeLayout)mainLayout).addView(v);
					}else{
						((LinearLayout)mainLayout).addView(v);
					}
			}
		} catch (Exception e) {
			// Any JSON, parse or I/O failure lands here and is only printed; the method still
			// returns whatever mainLayout holds.
			e.printStackTrace();
		}
		 return mainLayout;
	 }
	
	 /**
	  * Scales one margin written as 'number|auto'. type is the margin index, and a type outside 0
	  * to 3 returns 0.
	  */
	 public int getMarginSize(String size,int type){
			int interval = 0;
			int pos = 0;
			// Keeps the position of the last '|', so the integer is everything before it.
			for (int i = 0; i < size.length(); i++) {
				if(size.charAt(i)=='|')pos=i;
			}
			int h = Integer.parseInt(size.substring(0,pos));
			// 0/2: 左右按宽度缩放, 1/3: 上下按高度缩放
			 if(type==0||type==2){
				// Multiplies before the integer division to keep precision. With screen_width 1920
				// and standard_width 1280, "40|auto" gives 40*1920/1280 = 60, and any fraction is
				// truncated.
				interval = h*StaticParameter.screen_width/StaticParameter.standard_width;
			}else if(type==1||type==3){
				interval = h*StaticParameter.screen_height/StaticParameter.standard_height;
			}
			return interval;
			
		}
	 /**
	  * Parses sizes the same way getMarginSize parses margins. Type 0 scales by the width ratio,
	  * type 1 by the height ratio, and any other type returns 0.
	  */
	 public int getRealSize(String size,int type){
		int interval = 0;
		int pos = 0;
		for (int i = 0; i < size.length(); i++) {
			if(size.charAt(i)=='|')pos=i;
		}
		int h = Integer.parseInt(size.substring(0,pos));
		if(type==0){
			// For example, "130|auto" with screen_width 1080 and standard_width 720 gives
			// 130*1080/720 = 195.
			interval = h*StaticParameter.screen_width/StaticParameter.standard_width;
		}else if(type==1){
			interval = h*StaticParameter.screen_height/StaticParameter.standard_height;
		}
		return interval;
		
	}
	 
	 /**
	  * Builds a fixed three-by-three grid inside a framed panel. Every one of the nine cells shows
	  * the image at jobj's "url" with the same jobj "text", and a close ImageView sits over the
	  * panel's upper right.
	  */
	 public View getSudokuView(JSONObject jobj){
		 RelativeLayout rl = new RelativeLayout(_context);
		 // Every size here is in standard-screen units and passes through getRealSize or
		 // getMarginSize, so the panel keeps its proportions on any screen.
		 RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(getRealSize("610|auto",0), getRealSize("712|auto",1));
		 rparam.setMargins(getMarginSize("350|auto",0), 0, 0, 0);
		 rl.setLayoutParams(rparam);
		 try {
			 LinearLayout l = new LinearLayout(_context);
			 RelativeLayout.LayoutParams l_param = new RelativeLayout.LayoutParams(getRealSize("580|auto",0), getRealSize("682|auto",1));
			 // The inner panel sits 30 units below the container's top. This leaves room for the
			 // close image, which is placed at the top at left offset 548 and spans 548 to 608 of
			 // the container's 610-unit width.
			 l_param.setMargins(0, getMarginSize("30|auto",1), 0, 0);
			 l.setLayoutParams(l_param);
			 l.setOrientation(LinearLayout.VERTICAL);
			 
			 Bitmap compBack = getImageFromAssetsFile(_context,"image/sudoku_bg.png");
			 l.setBackgroundDrawable(bitmapToDrawable(compBack));
			 
			 ImageView close = new ImageView(_context);
			 RelativeLayout.LayoutParams close_param = new RelativeLayout.LayoutParams(getRealSize("60|auto",0), getRealSize("59|auto",1));
			 close_param.setMargins(getMarginSize("548|auto",0), 0, 0, 0);
			 close.setLayoutParams(close_param);
			 Bitmap close_bg = getImageFromAssetsFile(_context,"image/sudoku_close.png");
			 close.setImageBitmap(close_bg);
			 
			 // displayImage starts an asynchronous load for each cell, so the grid can render
			 // before its images arrive.
			 ImageLoader imageLoader = ImageLoader.getInstance(); 
			 
			 LinearLayout row1 = new LinearLayout(_context);
			 // Each row is 500 units wide and holds three 130-unit columns; the second and third
			 // columns each start after a 58-unit left margin.
			 LinearLayout.LayoutParams r1_param = new LinearLayout.LayoutParams(getRealSize("500|auto",0), LayoutParams.WRAP_CONTENT);
			 r1_param.setMargins(getMarginSize("40|auto",0),getMarginSize("30|auto",1) , 0, 0);
			 row1.setLayoutParams(r1_param);
			 row1.setOrientation(LinearLayout.HORIZONTAL);
			 
			 	LinearLayout column1 = new LinearLayout(_context);
				 LinearLayout.LayoutParams c1_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				 column1.setLayoutParams(c1_param);
				 column1.setOrientation(LinearLayout.VERTICAL);
				 
					ImageView img_1 = new ImageView(_context);
					 LinearLayout.LayoutParams img_1_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
					 img_1.setLayoutParams(img_1_param);
					 // A missing "url" or "text" makes getString throw, which jumps to the catch
					 // before the panel and close image are attached.
					 imageLoader.displayImage(jobj.getString("url"), img_1);
					 
					 TextView tv_1 = new TextView(_context);
					 LinearLayout.LayoutParams tv_1_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					 tv_1_param.gravity = Gravity.CENTER;
					 tv_1.setLayoutParams(tv_1_param);
					 tv_1.setText(jobj.getString("text"));
				column1.addView(img_1);
				column1.addView(tv_1);
				 
			 	LinearLayout column2 = new LinearLayout(_context);
				LinearLayout.LayoutParams c2_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				c2_param.setMargins(getMarginSize("58|auto",0), 0, 0, 0);
				column2.setLayoutParams(c2_param);
			 	column2.setOrientation(LinearLayout.VERTICAL);
			 	
				ImageView img_2 = new ImageView(_context);
				 LinearLayout.LayoutParams img_2_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
				 img_2.setLayoutParams(img_2_param);
				 imageLoader.displayImage(jobj.getString("url"), img_2);
				 
				 TextView tv_2 = new TextView(_context);
				 LinearLayout.LayoutParams tv_2_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 tv_2_param.gravity = Gravity.CENTER;
				 tv_2.setLayoutParams(tv_2_param);
				 tv_2.setText(jobj.getString("text"));
				
				column2.addView(img_2);
				column2.addView(tv_2);
				
			 	LinearLayout column3 = new LinearLayout(_context);
				 LinearLayout.LayoutParams c3_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				 c3_param.setMargins(getMarginSize("58|auto",0), 0, 0, 0);
				 column3.setLayoutParams(c3_param);
				 column3.setOrientation(LinearLayout.VERTICAL);
				 
				ImageView img_3 = new ImageView(_context);
				 LinearLayout.LayoutParams img_3_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
				 img_3.setLayoutParams(img_3_param);
				 imageLoader.displayImage(jobj.getString("url"), img_3);
				 
				 TextView tv_3 = new TextView(_context);
				 LinearLayout.LayoutParams tv_3_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 tv_3_param.gravity = Gravity.CENTER;
				 tv_3.setLayoutParams(tv_3_param);
				 tv_3.setText(jobj.getString("text"));
					
				column3.addView(img_3);
				column3.addView(tv_3);
			 row1.addView(column1);
			 row1.addView(column2);
			 row1.addView(column3);
			 
			 // Separator between rows: 497 by 2 units, with 30 units above and below. The bottom
			 // margin uses index 3, so it scales with height.
			 ImageView s1 = new ImageView(_context);
			 LinearLayout.LayoutParams s_param = new LinearLayout.LayoutParams(getRealSize("497|auto",0), getRealSize("2|auto",1));
			 s_param.setMargins(getMarginSize("40|auto",0), getMarginSize("30|auto",1), 0, getMarginSize("30|auto",3));
			 s1.setLayoutParams(s_param);
			 s1.setImageBitmap(getImageFromAssetsFile(_context,"image/sudoku_close.png"));
			 
			 LinearLayout row2 = new LinearLayout(_context);
			 LinearLayout.LayoutParams r2_param = new LinearLayout.LayoutParams(getRealSize("500|auto",0), LayoutParams.WRAP_CONTENT);
			 r2_param.setMargins(getMarginSize("40|auto",0), 0, 0, 0);
			 row2.setLayoutParams(r2_param);
			 row2.setOrientation(LinearLayout.HORIZONTAL);
			 
				 LinearLayout column4 = new LinearLayout(_context);
				 LinearLayout.LayoutParams c4_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				 column4.setLayoutParams(c4_param);
				 column4.setOrientation(LinearLayout.VERTICAL);
				 
				ImageView img_4 = new ImageView(_context);
				 LinearLayout.LayoutParams img_4_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
				 img_4.setLayoutParams(img_4_param);
				 imageLoader.displayImage(jobj.getString("url"), img_4);
				 
				 TextView tv_4 = new TextView(_context);
				 LinearLayout.LayoutParams tv_4_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 tv_4_param.gravity = Gravity.CENTER;
				 tv_4.setLayoutParams(tv_4_param);
				 tv_4.setText(jobj.getString("text"));
					
				 column4.addView(img_4);
				 column4.addView(tv_4);
				 
				 LinearLayout column5 = new LinearLayout(_context);
				 LinearLayout.LayoutParams c5_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				 c5_param.setMargins(getMarginSize("58|auto",0), 0, 0, 0);
				 column5.setLayoutParams(c5_param);
				 column5.setOrientation(LinearLayout.VERTICAL);
				 
				ImageView img_5 = new ImageView(_context);
				 LinearLayout.LayoutParams img_5_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
				 img_5.setLayoutParams(img_5_param);
				 imageLoader.displayImage(jobj.getString("url"), img_5);
				 
				 TextView tv_5 = new TextView(_context);
				 LinearLayout.LayoutParams tv_5_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 tv_5_param.gravity = Gravity.CENTER;
				 tv_5.setLayoutParams(tv_5_param);
				 tv_5.setText(jobj.getString("text"));
					
				 column5.addView(img_5);
				 column5.addView(tv_5);
				 
				 LinearLayout column6 = new LinearLayout(_context);
				 LinearLayout.LayoutParams c6_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				 c6_param.setMargins(getMarginSize("58|auto",0), 0, 0, 0);
				 column6.setLayoutParams(c6_param);
				 column6.setOrientation(LinearLayout.VERTICAL);
				 
				ImageView img_6 = new ImageView(_context);
				 LinearLayout.LayoutParams img_6_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
				 img_6.setLayoutParams(img_6_param);
				 imageLoader.displayImage(jobj.getString("url"), img_6);
				 
				 TextView tv_6 = new TextView(_context);
				 LinearLayout.LayoutParams tv_6_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 tv_6_param.gravity = Gravity.CENTER;
				 tv_6.setLayoutParams(tv_6_param);
				 tv_6.setText(jobj.getString("text"));
				
				 
				 column6.addView(img_6);
				 column6.addView(tv_6);
			 
			 row2.addView(column4);
			 row2.addView(column5);
			 row2.addView(column6);
			 
			 ImageView s2 = new ImageView(_context);
			 LinearLayout.LayoutParams s2_param = new LinearLayout.LayoutParams(getRealSize("497|auto",0), getRealSize("2|auto",1));
			 s2_param.setMargins(getMarginSize("40|auto",0), getMarginSize("30|auto",1), 0, getMarginSize("30|auto",3));
			 s2.setLayoutParams(s2_param);
			 s2.setImageBitmap(getImageFromAssetsFile(_context,"image/sudoku_close.png"));
			 
			 LinearLayout row3 = new LinearLayout(_context);
			 LinearLayout.LayoutParams r3_param = new LinearLayout.LayoutParams(getRealSize("500|auto",0), LayoutParams.WRAP_CONTENT);
			 r3_param.setMargins(getMarginSize("40|auto",0), 0, 0, 0);
			 row3.setLayoutParams(r3_param);
			 row3.setOrientation(LinearLayout.HORIZONTAL);
			 
				 LinearLayout column7 = new LinearLayout(_context);
				 LinearLayout.LayoutParams c7_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				 column7.setLayoutParams(c7_param);
				 column7.setOrientation(LinearLayout.VERTICAL);
				 
				ImageView img_7 = new ImageView(_context);
				 LinearLayout.LayoutParams img_7_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
				 img_7.setLayoutParams(img_7_param);
				 imageLoader.displayImage(jobj.getString("url"), img_7);
				 
				 TextView tv_7 = new TextView(_context);
				 LinearLayout.LayoutParams tv_7_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 tv_7_param.gravity = Gravity.CENTER;
				 tv_7.setLayoutParams(tv_7_param);
				 tv_7.setText(jobj.getString("text"));
				 
				 column7.addView(img_7);
				 column7.addView(tv_7);
				 
				 LinearLayout column8 = new LinearLayout(_context);
				 LinearLayout.LayoutParams c8_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				 c8_param.setMargins(getMarginSize("58|auto",0), 0, 0, 0);
				 column8.setLayoutParams(c8_param);
				 column8.setOrientation(LinearLayout.VERTICAL);
				 
				ImageView img_8 = new ImageView(_context);
				 LinearLayout.LayoutParams img_8_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
				 img_8.setLayoutParams(img_8_param);
				 imageLoader.displayImage(jobj.getString("url"), img_8);
				 
				 TextView tv_8 = new TextView(_context);
				 LinearLayout.LayoutParams tv_8_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 tv_8_param.gravity = Gravity.CENTER;
				 tv_8.setLayoutParams(tv_8_param);
				 tv_8.setText(jobj.getString("text"));
				 
				 
				 column8.addView(img_8);
				 column8.addView(tv_8);
				 
				 LinearLayout column9 = new LinearLayout(_context);
				 LinearLayout.LayoutParams c9_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0), LayoutParams.WRAP_CONTENT);
				 c9_param.setMargins(getMarginSize("58|auto",0), 0, 0, 0);
				 column9.setLayoutParams(c9_param);
				 column9.setOrientation(LinearLayout.VERTICAL);
				 
				ImageView img_9 = new ImageView(_context);
				 LinearLayout.LayoutParams img_9_param = new LinearLayout.LayoutParams(getRealSize("130|auto",0),getRealSize("130|auto",1));
				 img_9.setLayoutParams(img_9_param);
				 imageLoader.displayImage(jobj.getString("url"), img_9);
				 
				 TextView tv_9 = new TextView(_context);
				 LinearLayout.LayoutParams tv_9_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				 tv_9_param.gravity = Gravity.CENTER;
				 tv_9.setLayoutParams(tv_9_param);
				 tv_9.setText(jobj.getString("text"));
				
				 
				 column9.addView(img_9);
				 column9.addView(tv_9);
			 
			 row3.addView(column7);
			 row3.addView(column8);
			 row3.addView(column9);
		// Rows and separators are stacked vertically in this order: row1, s1, row2, s2, row3.
		l.addView(row1);
		l.addView(s1);
		l.addView(row2);
		l.addView(s2);
		l.addView(row3);
		
		// The panel is added before the close image, so the close image is drawn on top of it.
		// Both are added only after every cell succeeds, so any earlier failure returns rl empty.
		rl.addView(l);
		rl.addView(close);

	} catch (Exception e) {
		e.printStackTrace();
	}
		return rl;
	 }

	 /**
	  * Builds a single-image panel inside a 570-unit square container. It holds a 532-unit square
	  * background panel 40 units down, a 500-unit image at offset 18,15 inside that panel, and a
	  * 61-unit close image at left offset 515 drawn on top.
	  */
	 public View getTableScreenView(JSONObject jobj){
		RelativeLayout rl = new RelativeLayout(_context);
		 RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(getRealSize("570|auto",0), getRealSize("570|auto",1));
		 rparam.setMargins(getMarginSize("375|auto",0), 0, 0, 0);
		 rl.setLayoutParams(rparam);
		 try {
			 RelativeLayout l = new RelativeLayout(_context);
			 RelativeLayout.LayoutParams l_param = new RelativeLayout.LayoutParams(getRealSize("532|auto",0), getRealSize("532|auto",1));
			 l_param.setMargins(0, getMarginSize("40|auto",1), 0, 0);
			 l.setLayoutParams(l_param);
			 
			 Bitmap compBack = getImageFromAssetsFile(_context,"image/tablescreen_bg.png");
			 l.setBackgroundDrawable(bitmapToDrawable(compBack));
			 
			 ImageView close = new ImageView(_context);
			 RelativeLayout.LayoutParams close_param = new RelativeLayout.LayoutParams(getRealSize("61|auto",0), getRealSize("61|auto",1));
			 // The close image covers 515 to 576 units across and 0 to 61 down, so it overlaps the
			 // panel's top-right corner by 21 units, since the panel starts 40 units down.
			 close_param.setMargins(getMarginSize("515|auto",0), 0, 0, 0);
			 close.setLayoutParams(close_param);
			 Bitmap close_bg = getImageFromAssetsFile(_context,"image/tablescreen_close.png");
			 close.setImageBitmap(close_bg);
			 
			 ImageView image = new ImageView(_context);
			 RelativeLayout.LayoutParams image_param = new RelativeLayout.LayoutParams(getRealSize("500|auto",0), getRealSize("500|auto",1));
			 image_param.setMargins(getMarginSize("18|auto",0), getMarginSize("15|auto",1), 0, 0);
			 image.setLayoutParams(image_param);
			 ImageLoader imageLoader = ImageLoader.getInstance(); 
			 // The URL comes from jobj. If it is missing, getString throws and rl is returned
			 // without the panel or close image, because both are added only afterwards.
			 imageLoader.displayImage(jobj.getString("url"), image);
			
			 l.addView(image);
			rl.addView(l);
			rl.addView(close);
			} catch (Exception e) {
			e.printStackTrace();
		}
		return rl;
	 }

}
