/*
 * Builds a title bar by inflating one shared layout and filling its left, middle and right parts,
 * then lets callers change parts of a bar that is already built. Each initTitle variant takes
 * texts and either an optional left icon or right bitmap; two of them also colour every text from
 * a colour state list read from an XML resource. A null text hides its view. The left and right
 * click areas get the caller's listeners and an Integer tag of 0, which the updateLeftView
 * overloads later switch between 0 and 1, so a listener can read the tag from the clicked view.
 * The update methods look up views by id inside the root they are given, so they expect a view
 * built from this same layout.
 */
package com.pritatec.idataair.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatec.idataair.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class TitleViewUtils {

	/**
	 * Created on the first getinstances call and returned by every later call; the class has no
	 * other fields, so this one instance serves all callers.
	 */
	private static TitleViewUtils titleViewUtils;

	public static TitleViewUtils getinstances() {
		if (titleViewUtils == null) {
			titleViewUtils = new TitleViewUtils();
		}

		return titleViewUtils;
	}

	/**
	 * Returns a bar that is not attached to any parent, so the caller must add it to a container.
	 * Each null text hides its view with GONE, which removes its space so the other parts can
	 * shift.
	 */
	public View initTitle(Context context, int leftImg, CharSequence leftText,
			CharSequence midText, CharSequence rightText,
			OnClickListener leftLayoutListener,
			OnClickListener rightLayoutListener) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// With a null parent, the layout params on the layout's root element are not applied until
		// the view is added to a container.
		View titleView = layoutInflater.inflate(R.layout.title_view, null);

		ImageView leftImgView = (ImageView) titleView
				.findViewById(R.id.title_left_img);

		// Resource ids are positive, so 0 or a negative value means no icon; for example, passing
		// 0 hides the image entirely. The icon is set as the view's background, so it is stretched
		// to the view's bounds rather than scaled as image content.
		if (leftImg > 0) {
			leftImgView.setBackgroundResource(leftImg);
			leftImgView.setVisibility(View.VISIBLE);
		} else {
			leftImgView.setVisibility(View.GONE);
		}

		TextView leftTextView = (TextView) titleView
				.findViewById(R.id.title_left_text);

		if (leftText != null) {
			leftTextView.setText(leftText);
			leftTextView.setVisibility(View.VISIBLE);
		} else {
			leftTextView.setVisibility(View.GONE);
		}

		TextView midTextView = (TextView) titleView.findViewById(R.id.titleText);
		if (midText != null) {
			midTextView.setText(midText);
			midTextView.setVisibility(View.VISIBLE);
		} else {
			midTextView.setVisibility(View.GONE);
		}
		// Consumes clicks on the title text without doing anything
		midTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		TextView rightTextView = (TextView) titleView
				.findViewById(R.id.title_right_text);

		if (rightText != null) {
			rightTextView.setText(rightText);
			rightTextView.setVisibility(View.VISIBLE);
		} else {
			rightTextView.setVisibility(View.GONE);
		}

		RelativeLayout leftLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_left_layout);

		// Tag 0 is the starting state. updateLeftView can later set it to 1, so a listener can
		// read it from the clicked view to tell the two states apart.
		leftLayout.setTag(0);

		leftLayout.setOnClickListener(leftLayoutListener);

		RelativeLayout midLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_mid_layout);

		RelativeLayout rightLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_right_layout);

		// The right area gets the same starting tag, but no method here changes it afterwards.
		rightLayout.setTag(0);

		rightLayout.setOnClickListener(rightLayoutListener);

		return titleView;
	}

	/**
	 * Builds the same bar as the first initTitle, but with no left icon and with every text
	 * coloured from one colour state list, so the colour can follow pressed or other view states.
	 */
	public View initTitle(Context context, CharSequence leftNoImgtext,
			CharSequence leftText, CharSequence midText,
			CharSequence rightText, int colorId,
			OnClickListener leftLayoutListener,
			OnClickListener rightLayoutListener) {
		// colorId must name an XML colour state list resource. The parser is closed in finally, so
		// it is released whether parsing succeeds or throws. On a parse or IO error the exception
		// is only printed and colors stays null.
		XmlResourceParser parser = context.getResources().getXml(colorId);
		ColorStateList colors = null;

		try {
			colors = ColorStateList.createFromXml(context.getResources(),
					parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View titleView = layoutInflater.inflate(R.layout.title_view, null);

		TextView leftNoImgTextView = (TextView) titleView.findViewById(R.id.title_left_noimg_text);
		leftNoImgTextView.setTextColor(colors);

		// Unlike the other texts, a null value here leaves this view at whatever visibility the
		// layout gives it instead of forcing GONE.
		if (leftNoImgtext != null) {
			leftNoImgTextView.setText(leftNoImgtext);
			leftNoImgTextView.setVisibility(View.VISIBLE);
		}
		
		TextView leftTextView = (TextView) titleView
				.findViewById(R.id.title_left_text);
		leftTextView.setTextColor(colors);

		if (leftText != null) {
			leftTextView.setText(leftText);
			leftTextView.setVisibility(View.VISIBLE);
		} else {
			leftTextView.setVisibility(View.GONE);
		}

		TextView midTextView = (TextView) titleView.findViewById(R.id.titleText);
		midTextView.setTextColor(colors);
		if (midText != null) {
			midTextView.setText(midText);
			midTextView.setVisibility(View.VISIBLE);
		} else {
			midTextView.setVisibility(View.GONE);
		}

		TextView rightTextView = (TextView) titleView
				.findViewById(R.id.title_right_text);
		rightTextView.setTextColor(colors);
		if (rightText != null) {
			rightTextView.setText(rightText);
			rightTextView.setVisibility(View.VISIBLE);
		} else {
			rightTextView.setVisibility(View.GONE);
		}

		RelativeLayout leftLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_left_layout);

		leftLayout.setTag(0);

		leftLayout.setOnClickListener(leftLayoutListener);

		RelativeLayout midLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_mid_layout);

		RelativeLayout rightLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_right_layout);

		rightLayout.setTag(0);

		rightLayout.setOnClickListener(rightLayoutListener);

		return titleView;
	}

	/**
	 * Replaces the right text with a bitmap: the right text is always hidden, and the right image
	 * shows the bitmap or is hidden when the bitmap is null. Colours are loaded the same way as in
	 * the second initTitle.
	 */
	public View initTitle2(Context context, CharSequence leftNoImgtext,
			CharSequence leftText, CharSequence midText, Bitmap bitmap,
			int colorId, OnClickListener leftLayoutListener,
			OnClickListener rightLayoutListener) {
		XmlResourceParser parser = context.getResources().getXml(colorId);
		ColorStateList colors = null;

		try {
			colors = ColorStateList.createFromXml(context.getResources(),
					parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View titleView = layoutInflater.inflate(R.layout.title_view, null);

		TextView leftNoImgTextView = (TextView) titleView
				.findViewById(R.id.title_left_noimg_text);
		leftNoImgTextView.setTextColor(colors);

		if (leftNoImgtext != null) {
			leftNoImgTextView.setText(leftNoImgtext);
			leftNoImgTextView.setVisibility(View.VISIBLE);
		}

		TextView leftTextView = (TextView) titleView
				.findViewById(R.id.title_left_text);
		leftTextView.setTextColor(colors);

		if (leftText != null) {
			leftTextView.setText(leftText);
			leftTextView.setVisibility(View.VISIBLE);
		} else {
			leftTextView.setVisibility(View.GONE);
		}

		TextView midTextView = (TextView) titleView
				.findViewById(R.id.titleText);
		midTextView.setTextColor(colors);
		if (midText != null) {
			midTextView.setText(midText);
			midTextView.setVisibility(View.VISIBLE);
		} else {
			midTextView.setVisibility(View.GONE);
		}

		TextView rightTextView = (TextView) titleView
				.findViewById(R.id.title_right_text);
		rightTextView.setVisibility(View.GONE);

		ImageView rightImgView = (ImageView) titleView
				.findViewById(R.id.title_right_img);
		if (bitmap != null) {
			rightImgView.setImageBitmap(bitmap);
			rightImgView.setVisibility(View.VISIBLE);
		} else {
			rightImgView.setVisibility(View.GONE);
		}
		RelativeLayout leftLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_left_layout);

		leftLayout.setTag(0);

		leftLayout.setOnClickListener(leftLayoutListener);

		RelativeLayout midLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_mid_layout);

		RelativeLayout rightLayout = (RelativeLayout) titleView
				.findViewById(R.id.title_right_layout);

		rightLayout.setTag(0);

		rightLayout.setOnClickListener(rightLayoutListener);

		return titleView;
	}

	/**
	 * Swaps the left image content and records in the left area's tag whether an image is present:
	 * 1 when hasImg is true, otherwise 0. It does not change the image view's visibility, so an
	 * icon hidden at build time stays hidden.
	 */
	public void updateLeftView(View rootView, boolean hasImg, Bitmap bitmap) {

		RelativeLayout leftLayout = (RelativeLayout) rootView
				.findViewById(R.id.title_left_layout);
		ImageView leftImagView = (ImageView) rootView.findViewById(R.id.title_left_img);
		leftImagView.setImageBitmap(bitmap);

		leftLayout.setTag(hasImg ? 1 : 0);
	}

	/**
	 * Sets the left text every time, even if that view was hidden at build time, and toggles the
	 * no-image text. Hiding uses INVISIBLE, so the text keeps its space and the bar does not
	 * reflow. The tag becomes 0 when shown and 1 when hidden; for example, show set to false gives
	 * tag 1.
	 */
	public void updateLeftView(View rootView, boolean show, CharSequence leftText) {

		TextView leftNoImgTextView = (TextView) rootView
				.findViewById(R.id.title_left_noimg_text);

		TextView leftTextView = (TextView) rootView
				.findViewById(R.id.title_left_text);

		RelativeLayout leftLayout = (RelativeLayout) rootView
				.findViewById(R.id.title_left_layout);

		leftTextView.setText(leftText);
		
		if (show) {
			leftNoImgTextView.setVisibility(View.VISIBLE);
			leftLayout.setTag(0);
		} else {
			leftNoImgTextView.setVisibility(View.INVISIBLE);
			leftLayout.setTag(1);
		}
	}
	
	/**
	 * Only replaces the text. If the bar was built with a null midText, the view is still GONE and
	 * the new text will not appear.
	 */
	public void updateMidView(View rootView, CharSequence midText) {
		TextView midTextView = (TextView) rootView.findViewById(R.id.titleText);
		midTextView.setText(midText);
	}
	
	
}
