package com.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.example.waywardpoint.AppTestRunner;
import com.example.waywardpoint.Robo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HttpXUtilsTest {

	@Test
	public void getAndPostAnswerOnTheMainThread() throws Exception {
		List<String> replies = new ArrayList<>();
		HttpXUtils.IOAuthReturnCallBack back = new HttpXUtils.IOAuthReturnCallBack() {
			public void onSuccess(String result) {
				// Each entry is "true" or "false" for the callback's thread, then the reply's
				// first 27 characters: {"error":"","memberid":"1", is exactly 27 characters long.
				// A shorter reply would make substring throw.
				replies.add((Looper.myLooper() == Looper.getMainLooper()) + result.substring(0, 27));
			}

			public void onFailure(HttpException errorMsg, String error) {
				replies.add(error);
			}
		};
		// doGet is given the bare path and a parameter map, while doPost gets the full address
		// built from HttpUtils.path; both requests are in flight at once.
		new HttpXUtils().doGet("member/info", Collections.singletonMap("memberid", "1"), back);
		RequestParams login = new RequestParams();
		login.addBodyParameter("mobile", "13900000000");
		login.addBodyParameter("password", MD5.md5crypt("654321"));
		new HttpXUtils().doPost(HttpUtils.path + "member/login", login, back);
		Robo.waitFor(() -> replies.size() == 2);
		// Replies may arrive in either order, so sorting puts memberid "1" before "2" and gives a
		// fixed string to compare.
		Collections.sort(replies);
		assertEquals("[true{\"error\":\"\",\"memberid\":\"1\",, true{\"error\":\"\",\"memberid\":\"2\",]", replies.toString());
	}

	@Test
	public void getWithAChineseValueAndASpaceFindsTheGood() throws Exception {
		List<String> replies = new ArrayList<>();
		new HttpXUtils().doGet("good/get", Collections.singletonMap("title", "香薰杯 手捏"), new HttpXUtils.IOAuthReturnCallBack() { // title, then short title
			public void onSuccess(String result) {
				replies.add(result);
			}

			public void onFailure(HttpException errorMsg, String error) {
				replies.add(error);
			}
		});
		Robo.waitFor(() -> replies.size() == 1);
		// The reply doubles as the failure message; it must contain the good's title and end with
		// "count":1.
		assertTrue(replies.get(0), replies.get(0).contains("\"title\":\"陶土香薰杯\"") && replies.get(0).endsWith("\"count\":1}"));
	}
}
