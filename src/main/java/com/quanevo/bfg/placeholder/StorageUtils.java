package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can read: the primary one first, then any removable ones.
 */
public class StorageUtils
{
	public static class StorageInfo
	{
		public final String path;

		StorageInfo(String path)
		{
			this.path = path;
		}
	}

	public static List<StorageInfo> getStorageList()
	{
		List<StorageInfo> list = new ArrayList<>();
		list.add(new StorageInfo(Environment.getExternalStorageDirectory().getPath()));
		Context context = App.getApp();
		for (File dir : context.getExternalFilesDirs(null))
		{
			// <volume>/Android/data/<package>/files: the volume root is four levels up
			if (dir == null || dir.getPath().startsWith(list.get(0).path))
				continue;
			File root = dir.getParentFile().getParentFile().getParentFile().getParentFile();
			list.add(new StorageInfo(root.getPath()));
		}
		return list;
	}
}
