package com.sydenor.files;

public class FileSort {	
}
