/*
 * Adapts a DTD path to DTDSource: the constructor splits the path into a directory and a bare file
 * name and works out the path to read, getAbsolute resolves references against that directory, and
 * read loads the file as UTF-8 text into DTDData.
 */
package cn.rensaza.plugin.common.dtd;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import com.conradroche.matra.data.DTDData;
import com.conradroche.matra.exception.DTDException;
import com.conradroche.matra.io.DTDSource;

import org.apache.log4j.Logger;

public class DtdFile extends DTDSource {
  protected static Logger log = TxnLogger.getLogger(DtdFile.class.getName());

  private String dir = "";
  private String fileName = null;
  private String fullName = null;

  public DtdFile(String fileName) {
    super(fileName);
    if (fileName == null || fileName.equals(""))
      throw new IllegalArgumentException();

    // Backslashes become slashes so that the split and the prefix checks below also work on
    // backslash paths.
    fileName = fileName.replace('\\', '/');

    int ptr = fileName.lastIndexOf('/');
    if (ptr >= 0) {
      this.dir = fileName.substring(0, ptr + 1);
    }

    this.fileName = fileName.substring(ptr + 1);

    // Only the part after a '!' is read, while dir and fileName keep the whole path; a path with
    // no known prefix goes under /classes, so '/dtd/a.dtd' is read as '/classes/dtd/a.dtd'.
    ptr = fileName.indexOf("!");
    if (ptr > 0) {
      fileName = fileName.substring(ptr + 1);
    }

    if (fileName.startsWith("/WEB-INF")) {
      this.fullName = fileName;
    } else if (fileName.startsWith("file:")) {
      this.fullName = fileName.substring(5);
    } else if (!fileName.startsWith("/classes")) {
      this.fullName = "/classes" + fileName;
    } else
      this.fullName = fileName;
  }

  public DTDSource getAbsolute(String relative) {
    if (relative == null)
      return null;

    String newFile = null;

    // Names with no ':' and no leading '/' take this file's directory, so 'b.dtd' next to
    // '/dtd/a.dtd' becomes '/dtd/b.dtd'.
    if ((relative.indexOf(':') == -1) && (relative.charAt(0) != '/')) {
      newFile = (dir + relative);
    } else {
      newFile = (relative);
    }

    return new DtdFile(newFile);
  }

  public String getDTDFilename() {
    return fileName;
  }

  public DTDData read() throws DTDException {
    if (fullName == null || fullName.length() == 0)
      throw new IllegalArgumentException();

    try {
      String dtdStr = FileUtil.readFile(fullName, "UTF-8");
      return new DTDData(dtdStr);
    } catch (TxnException e) {
      log.error("Specified DTD file (" + location + ") not found.", e);
      throw new DTDException("Specified DTD file (" + location + ") not found.");
    }
  }
}
