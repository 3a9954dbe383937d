/*
 * An empty class whose only member is a no-argument constructor.
 */
package com.tool;

/**
 * 异步图片加载（图片现由xUtils的BitmapUtils加载，此类仅保留构造）
 */
public class AsyncImageLoader {

	public AsyncImageLoader() {
	}
}
