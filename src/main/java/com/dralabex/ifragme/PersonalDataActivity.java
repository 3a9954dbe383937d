/*
 * Edits the avatar and the nickname. The avatar row opens a two-choice dialog that starts the
 * camera (request 1) or the gallery picker (request 2), and onActivityResult turns either result
 * into a 200×200 thumbnail. The nickname row opens an input dialog. Both paths end in getSubmit,
 * where a null bitmap means a nickname change. On reply the new value goes into
 * MainActivity.maplogin (and, for the avatar, into MainActivity.mapobject), the object map is
 * written to MainActivity.path and IFragment.getRefLogin is called.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainActivity;
import com.example.waywardpoint.R;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.ImageLoader;
import com.tool.ReplyHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料：头像（拍照或从相册选择后上传）、昵称
 */
public class PersonalDataActivity extends Activity {
	/**
	 * Holds whichever dialog was opened last; a nickname reply dismisses it, so at that point it
	 * must be the nickname dialog.
	 */
	private Dialog dig;// 昵称输入框、头像选择框
	private ImageView img_heads;
	private TextView txt_nin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldata);
		((TextView) findViewById(R.id.txt_titiles)).setText("个人资料");
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		img_heads = (ImageView) findViewById(R.id.img_heads);
		// The avatar is cached as bytes under "head" in mapobject; when getbitmap yields null, the
		// layout's default image stays.
		Bitmap bit = FactoryTools.getbitmap((byte[]) MainActivity.mapobject.get("head"));
		if (bit != null) {
			img_heads.setImageBitmap(ImageLoader.toRoundCorner(bit, 360));
		}
		txt_nin = (TextView) findViewById(R.id.txt_nin);
		txt_nin.setText(MainActivity.maplogin.get("nickname"));
		// 头像：拍照 / 从相册选择
		findViewById(R.id.rel_i1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dig = MyProgressDialog.MyUpdateShowDialog(PersonalDataActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dig.dismiss();
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dig.dismiss();
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
					}
				});
				((TextView) dig.findViewById(R.id.txt_title)).setText("修改头像");
				dig.findViewById(R.id.txt_msg).setVisibility(View.GONE);
				((TextView) dig.findViewById(R.id.tipTextView)).setText("拍照");
				((TextView) dig.findViewById(R.id.tipTextView1)).setText("从相册选择");
			}
		});
		// 昵称
		findViewById(R.id.rel_i2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nin = txt_nin.getText().toString();
				dig = MyProgressDialog.MyShowDialog(PersonalDataActivity.this, "修改昵称", "确定",
						nin.length() == 0 ? "请输入昵称" : nin, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String nickname = ((EditText) v.getTag()).getText().toString().trim();
								if (nickname.length() == 0) {
									Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
								} else {
									getSubmit(nickname, null);
								}
							}
						});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick returns without touching anything.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bit = null;
		try {
			// Request 1 reads the bitmap the camera returns in the "data" extra; any other request
			// decodes the picked image from its content URI. Any exception leaves bit null and
			// ends in the toast below.
			bit = requestCode == 1 ? (Bitmap) data.getExtras().get("data")
					: BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
		} catch (Exception e) {
		}
		if (bit == null) {
			Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
		} else {
			// extractThumbnail scales and centre-crops to exactly 200 by 200; for example, a
			// 640×480 picture is scaled to about 267×200 and the middle 200 columns are kept.
			getSubmit(null, ThumbnailUtils.extractThumbnail(bit, 200, 200));
		}
	}

	/**
	 * 提交新昵称（bit为null时）或上传新头像，成功后更新登录缓存并刷新"我"
	 */
	private void getSubmit(final String nickname, final Bitmap bit) {
		Dialog load = MyProgressDialog.MyLoadShowDialog(this, null);
		ReplyHandler handler = new ReplyHandler(this, load) {
			protected void onReply(Map<String, String> mapjson) {
				if (bit == null) {
					MainActivity.maplogin.put("nickname", nickname);
					txt_nin.setText(nickname);
					dig.dismiss();
				} else {
					// The server's new "head" value goes into maplogin, while mapobject keeps the
					// bitmap bytes that onCreate reads on the next visit.
					MainActivity.maplogin.put("head", mapjson.get("head"));
					MainActivity.mapobject.put("head", FactoryTools.getbyte(bit));
					img_heads.setImageBitmap(ImageLoader.toRoundCorner(bit, 360));
				}
				// Written in both branches, after the in-memory maps have been updated.
				FactoryTools.getWriteObject(MainActivity.mapobject, MainActivity.path);
				IFragment.getRefLogin();
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainActivity.maplogin.get("memberid"));
		if (bit == null) {
			parms.put("nickname", nickname);
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/update", handler, this);
			return;
		}
		try {
			// The thumbnail is written as a PNG to a fixed file name in the cache directory, so
			// each upload overwrites the last one, and it is sent as the "head" part.
			File file = new File(getCacheDir(), "head.png");
			FileOutputStream out = new FileOutputStream(file);
			bit.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The copy widens the values to Object so the File can sit next to memberid in one
			// map.
			Map<String, Object> files = new HashMap<String, Object>(parms);
			files.put("head", file);
			HttpUtils.sendPostFile(files, HttpUtils.path + "member/uploadhead", handler, this);
		} catch (Exception e) {
			// Any failure while writing the file or starting the upload dismisses the loading
			// dialog here and shows the read-failure toast.
			load.dismiss();
			Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
