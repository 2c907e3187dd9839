package com.sydenor.photos;

//只作为字段类型使用
public class AsyncImageLoading {
}
