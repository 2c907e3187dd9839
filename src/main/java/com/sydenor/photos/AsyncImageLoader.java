package com.sydenor.photos;

//适配器中创建但未使用，图片加载由ImageLoaderSync完成
public class AsyncImageLoader {
}
