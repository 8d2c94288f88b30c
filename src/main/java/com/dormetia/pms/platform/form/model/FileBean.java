/*
 * Immutable holder for a download: the stream to send, its content type and the file name. It only
 * keeps the stream and never reads or closes it.
 */
package com.dormetia.pms.platform.form.model;

import java.io.InputStream;

/**
 * 下载的文件
 */
public class FileBean
{
	private final InputStream fileStream;
	private final String contentType;
	private final String fileName;

	public FileBean(InputStream fileStream, String contentType, String fileName)
	{
		this.fileStream = fileStream;
		this.contentType = contentType;
		this.fileName = fileName;
	}

	public InputStream getFileStream()
	{
		return fileStream;
	}

	public String getContentType()
	{
		return contentType;
	}

	public String getFileName()
	{
		return fileName;
	}
}
