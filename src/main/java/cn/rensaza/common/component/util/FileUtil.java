/*
 * Resolves names under the conventions above to files or classpath resources and reads them fully.
 * Each lookup first rewrites a $resource/ prefix through the resource-path setting. getFile then
 * tries the file system, and getResourceAsStream falls back to the class loader with the leading
 * /classes/, /WEB-INF/classes/ or / removed. getFullName resolves directories the same way and
 * creates them. rootPath has to be set before /-names can resolve inside the web application.
 */
package cn.rensaza.common.component.util;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 文件和资源的读取. 文件名的约定:
 * "file:"开头的是文件系统中的文件；"/classes/"开头的在classpath中；
 * 其它以'/'开头的(如"/WEB-INF/...")相对于web应用的根目录，"/WEB-INF/classes/..."也在classpath中查找；
 * 其余的先按文件系统的路径，再在classpath中查找. "$resource/"开头的在配置项resource-path的目录中(缺省为file:target/resource).
 */
public class FileUtil {

	/** web应用的根目录，启动时由ServletContext设置 */
	private static String rootPath = null;

	public static void setRootPath(String path) {
		rootPath = path;
	}

	public static InputStream getResourceAsStream(String name) throws TxnException {
		try {
			File file = getFile(name);
			if (file != null) {
				return new FileInputStream(file);
			}
		} catch (IOException e) {
			throw new TxnDataException("FILE02:读取文件错误", "打开文件[" + name + "]时错误", e);
		}
		// "/classes/a.xml" and "/WEB-INF/classes/a.xml" both become "a.xml", and "/WEB-INF/b.xml"
		// becomes "WEB-INF/b.xml".
		String resource = name.startsWith("/classes/") ? name.substring(9)
				: name.startsWith("/WEB-INF/classes/") ? name.substring(17) : name.replaceFirst("^/", "");
		InputStream is = FileUtil.class.getClassLoader().getResourceAsStream(resource);
		if (is == null) {
			throw new TxnDataException("FILE01:文件不存在", "文件[" + name + "]不存在");
		}
		return is;
	}

	/**
	 * 按文件名的约定在文件系统中找文件，找不到时返回null
	 */
	private static File getFile(String name) {
		name = getResourceName(name);
		File file;
		if (name.startsWith("file:")) {
			file = new File(name.substring(5));
		} else if (name.startsWith("/classes/")) {
			// Names under /classes/ are never looked for on disk, only on the classpath.
			return null;
		} else if (name.startsWith("/") && rootPath != null && new File(rootPath, name).isFile()) {
			file = new File(rootPath, name);
		} else {
			file = new File(name);
		}
		return file.isFile() ? file : null;
	}

	/**
	 * 目录在文件系统中的全名，目录不存在时创建. "file:"开头的和不以'/'开头的是文件系统中的路径；
	 * 其它以'/'开头的是已经存在的目录，或相对于web应用的根目录.
	 * 无法取得(如作为WAR包发布，没有根目录)或无法创建时返回null
	 */
	public static String getFullName(String path) {
		if (path == null) {
			return null;
		}
		path = getResourceName(path);
		File file = new File(path.startsWith("file:") ? path.substring(5) : path);
		// An existing absolute directory is used as it is. Any other /-name is taken under the web
		// root, and with no root the result is null.
		if (path.startsWith("/") && !file.isDirectory()) {
			if (rootPath == null) {
				return null;
			}
			file = new File(rootPath, path);
		}
		// mkdirs also creates missing parents. If it fails, the result is null, which
		// SearchEngine.setPath turns into an error.
		if (!file.isDirectory() && !file.mkdirs()) {
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * "$resource/..."换成资源目录(配置项resource-path)中的名称，其它名称不变
	 */
	private static String getResourceName(String name) {
		if (!name.startsWith("$resource/")) {
			return name;
		}
		String path = Config.getInstance().getValue("resource-path");
		// substring(9) keeps the slash, so with no resource-path "$resource/trace" becomes
		// "file:target/resource/trace".
		return (path == null ? "file:target/resource" : path) + name.substring(9);
	}

	public static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// 关闭时的错误不影响结果
			}
		}
	}

	public static byte[] readFile(InputStream is) throws TxnException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(is, out);
		return out.toByteArray();
	}

	public static String readFile(InputStream is, String charsetName) throws TxnException {
		try {
			return new String(readFile(is), charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new TxnDataException("100201:不支持此编码类型", "不支持编码类型:" + charsetName, e);
		}
	}

	public static String readFile(String fileName, String charsetName) throws TxnException {
		// This variant opens its own stream and always closes it. The stream variants leave
		// closing to the caller.
		InputStream is = getResourceAsStream(fileName);
		try {
			return readFile(is, charsetName);
		} finally {
			closeInputStream(is);
		}
	}

	public static void copy(InputStream in, OutputStream out) throws TxnException {
		byte[] buffer = new byte[8192];
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream, and leaves both
			// streams open.
			for (int len; (len = in.read(buffer)) > 0;) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new TxnDataException("FILE02:读取文件错误", "复制数据时错误", e);
		}
	}
}
