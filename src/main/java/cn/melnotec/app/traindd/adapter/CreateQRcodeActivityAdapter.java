/*
 * Shows one QR code image per Enroll entry. For each row it builds a URL by appending the entry's
 * enrollment number to a scan URL constant, encodes that URL as a QR bitmap, and then passes the
 * bitmap with the entry's nickname to EncodingHandler.getNewBitMap to make the final image. It
 * also writes the URL back into the Enroll object. Rows are recycled through a ViewHolder that
 * holds just the image view.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.hugo.android.scanner.encode.EncodingHandler;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.Enroll;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;

import java.util.ArrayList;
import java.util.List;

public class CreateQRcodeActivityAdapter extends BaseAdapter {

	private List<Enroll> list;
	private LayoutInflater inflater;
	StatusRecordBiz biz;
	private Context context;

	public CreateQRcodeActivityAdapter(Context context, List<Enroll> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		setList(list);
		// Created with the context; this adapter does not call it.
		biz = new StatusRecordBiz(context);
	}

	private void setList(List<Enroll> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Enroll>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Enroll getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands in for the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_qrcode_item, null);
			// The image view is found once per inflated row and cached in the holder kept as the
			// tag.
			holder = new ViewHolder();
			holder.qrCodeImageView = (ImageView) convertView.findViewById(R.id.iv_qr_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Enroll enroll = list.get(position);

		// For example, an enrollment number of 42 makes the URL end in "&id=42".
		StringBuilder stringBuilder = new StringBuilder(RequestConstant.scanUrl);

		stringBuilder.append("&id=").append(enroll.getEnrollNum());

		try {
			// The URL's bytes in the platform default charset are reinterpreted as an ISO-8859-1
			// string before encoding. This work runs on every bind, including when a row scrolls
			// back into view.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(new String(stringBuilder.toString().getBytes(), "ISO-8859-1"), 250);
			Bitmap newBitMap = EncodingHandler.getNewBitMap(qrCodeBitmap, enroll.getNickName(), 300, 300);
			holder.qrCodeImageView.setImageBitmap(newBitMap);
			// Mutates the list item, so callers holding the same Enroll objects see the URL once
			// its row has been bound.
			enroll.setQrCode(stringBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Replaces the data and notifies observers so every visible row rebuilds its code.
	 */
	public void updateData(List<Enroll> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView qrCodeImageView;
	}
}
