/*
 * Keeps a list of log-collection projects and one login user in an XML file at PATH, and maps each
 * project to and from a ProjectHandler. Every public method first re-parses the file into the
 * shared doc and root fields with a non-validating SAXBuilder. Methods that change data then edit
 * that tree and hand it to saveXml, which rewrites the whole file in EUC-KR. The writers and
 * readers share one element layout: Project root, one User child, and any number of ProjectInfo
 * children, each holding Compress, Syslog (with a nested Memory) and FTP. Creating, deleting and
 * listing projects also touch each project's directory on disk, which is guarded by isProjectPath.
 */
package talnomex.logtrap.common;

import com.talnomex.basis.util.Inner_StringUtil;

import talnomex.logtrap.biz.DateTimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Single instance, reached through getInstance. Its constructor also sets the static PATH and
 * LQ_PATH, so those paths are fixed once the class is first used.
 */
public class ProjectListXmlParser {
    public static final int FILE = 0;
    public static final int DIRECTORY = 1;
    public static final int FILTER = 2;
    public static final int REPORT = 3;

    public static final int WELF_TYPE = 0;
    public static final int BIN_TYPE = 1;
    public static final int BIN_COMPRESSED_TYPE = 2;

    public static final int NXG_ADMITTED_FORMAT = 0;
    public static final int NXG_DENIED_FORMAT = 1;

    public static final int SW_VERSION_20 = 0;
    public static final int SW_VERSION_30 = 1;

    public static final int TEXT_TYPE = 0;
    public static final int TEXT_COMPRESSED_TYPE = 1;

    /**
     * Path of the project XML file. The value given here is replaced in the constructor by
     * getRootPath() + "/LTProjectList.xml", or by a path under the working directory if that
     * lookup throws.
     */
    public static String PATH = "./LTProjectList.xml";
    public static String LQ_PATH = "";

    /**
     * Built eagerly during class initialisation, so the constructor's PATH and LQ_PATH assignments
     * happen before any caller can use them.
     */
    public static final ProjectListXmlParser parser = new ProjectListXmlParser();

    public static ProjectListXmlParser getInstance() {
        return parser;
    }

    /**
     * getRootPath throws when the class path lacks the "webapps" or "WEB-INF" segments, for
     * example when the class runs outside a servlet container. The catch then falls back to the
     * JVM's user.dir for both files.
     */
    private ProjectListXmlParser() {
        try
        {
            PATH = getRootPath() + "/LTProjectList.xml";
            LQ_PATH = getRootPath() + "/conf/server.properties";
        } catch (Exception ex) {
            PATH = System.getProperty("user.dir") + "/LTProjectList.xml";
            LQ_PATH = System.getProperty("user.dir") + "/conf/server.properties";
        }
    }
    /**
     * Shared parse state. Almost every method overwrites doc and root with a fresh parse of PATH,
     * so their contents reflect whichever method parsed last. Only the write in saveXml is
     * synchronized.
     */
    Element root = null;
    Document doc = null;

    /**
     * Replaces the file with a skeleton: a Project root carrying ver and product, and a single
     * User with id "admin" and no ProjectInfo children. It overwrites any existing file.
     */
    public void createEmptyXml(String version) {
        root = new Element("Project");
        doc = new Document(root);

        root.setAttribute(new Attribute("ver", version));
        root.setAttribute(new Attribute("product", "LogTrap"));

        Element eleUsertRow = new Element("User");
        eleUsertRow.setAttribute(new Attribute("id", "admin"));
        // The password comes from the logtrap.password system property, with a built-in default
        // when that property is unset.
        eleUsertRow.setAttribute(new Attribute("pw", System.getProperty("logtrap.password", "!1q2w3e")));

        root.addContent(eleUsertRow);

        saveXml(doc, true);
    }

    /**
     * Re-reads the file and returns the root's ver attribute. If parsing fails, root keeps
     * whatever an earlier call left there, so the value comes from that older tree. If root is
     * still null, the resulting exception is swallowed and null is returned.
     */
    public String getVersion() {
        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();
        } catch (JDOMException je) {
            je.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return root.getAttributeValue("ver");
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns a map with keys "id" and "pw" from the single User element. A missing file is first
     * recreated with createEmptyXml("1.0"), so a first call yields the default admin account. If
     * parsing fails, or there is no User child, the map comes back empty.
     */
    public Map getUser() {
        Map hmUser = new HashMap();
        // Without this check, builder.build below would throw on a missing file and the caller
        // would get an empty map.
        if (!new File(PATH).exists()) {
            createEmptyXml("1.0");

            System.out.println(new File(PATH).getAbsolutePath() + "파일이 존재하지 않아서 새로 만듭니다.");
        }
        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            Element eleUsertRow = root.getChild("User");

            hmUser.put("id", eleUsertRow.getAttributeValue("id"));
            hmUser.put("pw", eleUsertRow.getAttributeValue("pw"));
        } catch (JDOMException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hmUser;
    }

    /**
     * Re-parses, overwrites the pw attribute of the first User element, and saves the whole
     * document. Any exception, including a missing file or a missing User element, is printed and
     * yields false.
     */
    public boolean modifyPasswd(String pw) {
        boolean isComplete = false;
        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            Element eleUsertRow = root.getChild("User");
            eleUsertRow.setAttribute(new Attribute("pw", pw));

            System.out.println(">>>>>>>>modifyPasswd");
            // Set before saveXml runs; saveXml reports its own write errors and does not throw
            // them, so this flag reflects only the in-memory update.
            isComplete = true;

            saveXml(doc, true);

        } catch (Exception je) {
            je.printStackTrace();
        }
        return isComplete;
    }

    /**
     * Same flow as modifyPasswd but for the id attribute. Failures are swallowed silently and the
     * result is false.
     */
    public boolean modifyID(String id) {

        boolean isComplete = false;
        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            Element eleUsertRow = root.getChild("User");
            eleUsertRow.setAttribute(new Attribute("id", id));
            isComplete = true;

            saveXml(doc, true);
        } catch (Exception e) {
        }
        return isComplete;
    }

    /**
     * Writes a brand-new file holding one User, built from handler.sUserID and sUserPW, and one
     * ProjectInfo built from the handler. It then creates the project's directory.
     * appendProjectXml and modifyProjectXml fall back to this when the file is missing.
     */
    public void createXml(ProjectHandler handler) {
        try {
            SAXBuilder builder = new SAXBuilder(false);

            try {
                if (new File(PATH).exists()) doc = builder.build(new File(PATH));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Makes sure the folder holding PATH exists before saveXml opens a FileOutputStream on
            // it; that open would otherwise fail.
            new File(new File(PATH).getParent()).mkdirs();
            // These locals shadow the doc and root fields; the tree built from here on is
            // independent of the one parsed just above.
            Element root = new Element("Project");//만들려는 root 엘리먼트 형태
            Document doc = new Document(root);//만들려는 도큐멘트 형태
            root.setAttribute(new Attribute("ver", "1.0"));
            root.setAttribute(new Attribute("product", "LogTrap"));

            Element eleUsertRow = new Element("User");
            eleUsertRow.setAttribute(new Attribute("id", handler.sUserID));
            eleUsertRow.setAttribute(new Attribute("pw", handler.sUserPW));
            //프로젝트 정보
            Element eleProjectRow = new Element("ProjectInfo");
            eleProjectRow.setAttribute(new Attribute("name", handler.sName));
            eleProjectRow.setAttribute(new Attribute("kind", String.valueOf(handler.iKind)));
            eleProjectRow.setAttribute(new Attribute("dateFormat", handler.sDateFormat));
            eleProjectRow.setAttribute(new Attribute("fileNameFormat", handler.sFileNameFormat));
            eleProjectRow.setAttribute(new Attribute("isRun", Boolean.valueOf(handler.isRun).toString()));

            //압축 정보
            Element eleCompress = new Element("Compress");
            eleCompress.setAttribute(new Attribute("mode", String.valueOf(handler.iCompressMode)));
            eleCompress.setAttribute(new Attribute("compress", Boolean.toString(handler.isCompress)));
            eleCompress.setAttribute(new Attribute("deleted", Boolean.toString(handler.isSourceLogDelete)));

            //syslog
            Element eleSyslog = new Element("Syslog");
            eleSyslog.setAttribute(new Attribute("ip", handler.sSYSIP));
            eleSyslog.setAttribute(new Attribute("port", String.valueOf(handler.iSYSPort)));
            // Backslashes in the save path are turned into forward slashes, and the handler field
            // itself is updated. The endsWith("/") test used below for the project path then works
            // for Windows-style input too.
            handler.sSYSSavePath = replaceChar(handler.sSYSSavePath, "\\", "/");
            eleSyslog.setAttribute(new Attribute("path", handler.sSYSSavePath));
            eleSyslog.setAttribute(new Attribute("schedule", String.valueOf(handler.iSYSScheduleRule)));
            eleSyslog.setAttribute(new Attribute("iMPS", String.valueOf(handler.iMPS)));

            Element eleMemory = new Element("Memory");
            eleMemory.setAttribute(new Attribute("thread", String.valueOf(handler.iThreadCount)));
            eleMemory.setAttribute(new Attribute("block", String.valueOf(handler.iMemBlock)));
            eleMemory.setAttribute(new Attribute("stick", String.valueOf(handler.iMemStick)));
            eleMemory.setAttribute(new Attribute("size", String.valueOf(handler.iPacketSize)));


            //ftp
            Element eleFTP = new Element("FTP");
            eleFTP.setAttribute(new Attribute("ip", handler.sFTPServer));
            eleFTP.setAttribute(new Attribute("port", String.valueOf(handler.iFTPPort)));
            eleFTP.setAttribute(new Attribute("id", handler.sID));
            eleFTP.setAttribute(new Attribute("pw", handler.sPW));
            eleFTP.setAttribute(new Attribute("contain", handler.sContainFileName));
            eleFTP.setAttribute(new Attribute("type", String.valueOf(handler.iFileType)));
            eleFTP.setAttribute(new Attribute("mode", String.valueOf(handler.iConnectMode)));
            handler.sFTPSavePath = replaceChar(handler.sFTPSavePath, "\\", "/");
            eleFTP.setAttribute(new Attribute("path", handler.sFTPSavePath));
            handler.sRemoteDir = replaceChar(handler.sRemoteDir, "\\", "/");
            eleFTP.setAttribute(new Attribute("remotePath", handler.sRemoteDir));
            eleFTP.setAttribute(new Attribute("isDir", Boolean.toString(handler.isDir)));
            eleFTP.setAttribute(new Attribute("schedule", String.valueOf(handler.iFTPScheduleRule)));
            eleFTP.setAttribute(new Attribute("time", String.valueOf(handler.iScheduleTime)));

            // Nesting must stay as parse and find expect: Memory inside Syslog, and Compress,
            // Syslog and FTP directly under ProjectInfo. A different layout makes those readers
            // fail on getChild returning null.
            eleSyslog.addContent(eleMemory);
            eleProjectRow.addContent(eleCompress);
            eleProjectRow.addContent(eleSyslog);
            eleProjectRow.addContent(eleFTP);

            root.addContent(eleUsertRow);
            root.addContent(eleProjectRow);


            // The file is written before the directory is made, so the XML entry exists even if
            // directory creation fails.
            saveXml(doc, true);
            String projectPath;
            // Syslog-kind projects live under the syslog save path and every other kind under the
            // FTP save path. Example: sSYSSavePath "/data/" and sName "p1" give "/data/p1";
            // "/data" gives the same result through the else branch.
            if (handler.iKind == ProjectHandler.SYSLOGD) {
                if (handler.sSYSSavePath.endsWith("/")) {
                    projectPath = handler.sSYSSavePath + handler.sName;
                } else {
                    projectPath = handler.sSYSSavePath + "/" + handler.sName;
                }
            } else {
                if (handler.sFTPSavePath.endsWith("/")) {
                    projectPath = handler.sFTPSavePath + handler.sName;
                } else {
                    projectPath = handler.sFTPSavePath + "/" + handler.sName;
                }
            }
            // The directory is made only when the save path is a canonical ancestor of the result.
            // A name such as "../x" therefore creates nothing.
            if (isProjectPath(projectPath, handler.sName)) {
                new File(projectPath).mkdirs();
            }
        } catch (JDOMException je) {
            je.printStackTrace();
        }
    }

    /**
     * Adds one ProjectInfo for the handler to the existing file and leaves the User element
     * untouched. It does not check for an existing project with the same name, so duplicates can
     * be written; parse keeps only the last one in its map.
     */
    public void appendProjectXml(ProjectHandler handler) {
        // With no file there is nothing to append to. createXml builds a full document instead,
        // taking the user credentials from this handler.
        if (!new File(PATH).exists()) {
            createXml(handler);
            System.out.println("ProjectSetting.xml파일이 존재하지 않아서 새로 만듭니다.");
            return;
        }
        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            //프로젝트 정보
            Element eleProjectRow = new Element("ProjectInfo");
            eleProjectRow.setAttribute(new Attribute("name", handler.sName));
            eleProjectRow.setAttribute(new Attribute("kind", String.valueOf(handler.iKind)));
            eleProjectRow.setAttribute(new Attribute("dateFormat", handler.sDateFormat));
            eleProjectRow.setAttribute(new Attribute("fileNameFormat", handler.sFileNameFormat));
            eleProjectRow.setAttribute(new Attribute("isRun", Boolean.valueOf(handler.isRun).toString()));

            //압축 정보
            Element eleCompress = new Element("Compress");
            eleCompress.setAttribute(new Attribute("mode", String.valueOf(handler.iCompressMode)));
            eleCompress.setAttribute(new Attribute("compress", Boolean.toString(handler.isCompress)));
            eleCompress.setAttribute(new Attribute("deleted", Boolean.toString(handler.isSourceLogDelete)));

            //syslog
            Element eleSyslog = new Element("Syslog");
            eleSyslog.setAttribute(new Attribute("ip", handler.sSYSIP));
            eleSyslog.setAttribute(new Attribute("port", String.valueOf(handler.iSYSPort)));
            handler.sSYSSavePath = replaceChar(handler.sSYSSavePath, "\\", "/");
            eleSyslog.setAttribute(new Attribute("path", handler.sSYSSavePath));
            eleSyslog.setAttribute(new Attribute("schedule", String.valueOf(handler.iSYSScheduleRule)));
            eleSyslog.setAttribute(new Attribute("iMPS", String.valueOf(handler.iMPS)));

            Element eleMemory = new Element("Memory");
            eleMemory.setAttribute(new Attribute("thread", String.valueOf(handler.iThreadCount)));
            eleMemory.setAttribute(new Attribute("block", String.valueOf(handler.iMemBlock)));
            eleMemory.setAttribute(new Attribute("stick", String.valueOf(handler.iMemStick)));
            eleMemory.setAttribute(new Attribute("size", String.valueOf(handler.iPacketSize)));


            //ftp
            Element eleFTP = new Element("FTP");
            eleFTP.setAttribute(new Attribute("ip", handler.sFTPServer));
            eleFTP.setAttribute(new Attribute("port", String.valueOf(handler.iFTPPort)));
            eleFTP.setAttribute(new Attribute("id", handler.sID));
            eleFTP.setAttribute(new Attribute("pw", handler.sPW));
            eleFTP.setAttribute(new Attribute("contain", handler.sContainFileName));
            eleFTP.setAttribute(new Attribute("type", String.valueOf(handler.iFileType)));
            eleFTP.setAttribute(new Attribute("mode", String.valueOf(handler.iConnectMode)));
            handler.sFTPSavePath = replaceChar(handler.sFTPSavePath, "\\", "/");
            eleFTP.setAttribute(new Attribute("path", handler.sFTPSavePath));
            handler.sRemoteDir = replaceChar(handler.sRemoteDir, "\\", "/");
            eleFTP.setAttribute(new Attribute("remotePath", handler.sRemoteDir));
            eleFTP.setAttribute(new Attribute("isDir", Boolean.toString(handler.isDir)));
            eleFTP.setAttribute(new Attribute("schedule", String.valueOf(handler.iFTPScheduleRule)));
            eleFTP.setAttribute(new Attribute("time", String.valueOf(handler.iScheduleTime)));

            eleSyslog.addContent(eleMemory);
            eleProjectRow.addContent(eleCompress);
            eleProjectRow.addContent(eleSyslog);
            eleProjectRow.addContent(eleFTP);

            // Appended after all existing children, so getProjectList and parse see projects in
            // insertion order until a TreeMap re-sorts them by name.
            root.addContent(eleProjectRow);


            saveXml(doc, true);
            String projectPath;
            if (handler.iKind == ProjectHandler.SYSLOGD) {
                if (handler.sSYSSavePath.endsWith("/")) {
                    projectPath = handler.sSYSSavePath + handler.sName;
                } else {
                    projectPath = handler.sSYSSavePath + "/" + handler.sName;
                }
            } else {
                if (handler.sFTPSavePath.endsWith("/")) {
                    projectPath = handler.sFTPSavePath + handler.sName;
                } else {
                    projectPath = handler.sFTPSavePath + "/" + handler.sName;
                }
            }
            if (isProjectPath(projectPath, handler.sName)) {
                new File(projectPath).mkdirs();
            }
        } catch (JDOMException je) {
            je.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites, in place, every ProjectInfo whose name equals key, including its name, which
     * handler.sName may change. Only the XML is renamed; the project directory on disk is left as
     * it was. Each matching entry must already have Compress, Syslog, Memory and FTP children, or
     * getChild returns null and the update throws.
     */
    public void modifyProjectXml(String key, ProjectHandler handler) {
        if (!new File(PATH).exists()) {
            createXml(handler);
            System.out.println("ProjectListXml.xml파일이 존재하지 않아서 새로 만듭니다.");
            return;
        }
        try {
            SAXBuilder builder = new SAXBuilder(false);
            try {
                doc = builder.build(new File(PATH));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            root = doc.getRootElement();

            List listProject = root.getChildren("ProjectInfo");
            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서 돌기위해서 설정

            Element eleProjectRow = null;

            while (iter_data.hasNext()) {
                // There is no break, so duplicated names are all updated with the same values.
                eleProjectRow = (Element) iter_data.next();

                //프로젝트 정보 수정
                if (eleProjectRow.getAttributeValue("name").equals(key)) {
                    eleProjectRow.setAttribute(new Attribute("name", handler.sName));
                    eleProjectRow.setAttribute(new Attribute("kind", String.valueOf(handler.iKind)));
                    eleProjectRow.setAttribute(new Attribute("dateFormat", handler.sDateFormat));
                    eleProjectRow.setAttribute(new Attribute("fileNameFormat", handler.sFileNameFormat));
                    eleProjectRow.setAttribute(new Attribute("isRun", Boolean.valueOf(handler.isRun).toString()));

                    //압축 정보 수정
                    Element eleCompress = eleProjectRow.getChild("Compress");
                    eleCompress.setAttribute(new Attribute("mode", String.valueOf(handler.iCompressMode)));
                    eleCompress.setAttribute(new Attribute("compress", Boolean.toString(handler.isCompress)));
                    eleCompress.setAttribute(new Attribute("deleted", Boolean.toString(handler.isSourceLogDelete)));

                    //syslog 수정
                    Element eleSyslog = eleProjectRow.getChild("Syslog");
                    eleSyslog.setAttribute(new Attribute("ip", handler.sSYSIP));
                    eleSyslog.setAttribute(new Attribute("port", String.valueOf(handler.iSYSPort)));
                    handler.sSYSSavePath = replaceChar(handler.sSYSSavePath, "\\", "/");
                    eleSyslog.setAttribute(new Attribute("path", handler.sSYSSavePath));
                    eleSyslog.setAttribute(new Attribute("schedule", String.valueOf(handler.iSYSScheduleRule)));
                    eleSyslog.setAttribute(new Attribute("iMPS", String.valueOf(handler.iMPS)));


                    Element eleMemory = eleSyslog.getChild("Memory");
                    eleMemory.setAttribute(new Attribute("thread", String.valueOf(handler.iThreadCount)));
                    eleMemory.setAttribute(new Attribute("block", String.valueOf(handler.iMemBlock)));
                    eleMemory.setAttribute(new Attribute("stick", String.valueOf(handler.iMemStick)));
                    eleMemory.setAttribute(new Attribute("size", String.valueOf(handler.iPacketSize)));

                    //ftp 수정
                    Element eleFTP = eleProjectRow.getChild("FTP");
                    eleFTP.setAttribute(new Attribute("ip", handler.sFTPServer));
                    eleFTP.setAttribute(new Attribute("port", String.valueOf(handler.iFTPPort)));
                    eleFTP.setAttribute(new Attribute("id", handler.sID));
                    eleFTP.setAttribute(new Attribute("pw", handler.sPW));
                    eleFTP.setAttribute(new Attribute("contain", handler.sContainFileName));
                    eleFTP.setAttribute(new Attribute("type", String.valueOf(handler.iFileType)));
                    eleFTP.setAttribute(new Attribute("mode", String.valueOf(handler.iConnectMode)));
                    handler.sFTPSavePath = replaceChar(handler.sFTPSavePath, "\\", "/");
                    eleFTP.setAttribute(new Attribute("path", handler.sFTPSavePath));
                    handler.sRemoteDir = replaceChar(handler.sRemoteDir, "\\", "/");
                    eleFTP.setAttribute(new Attribute("remotePath", handler.sRemoteDir));
                    eleFTP.setAttribute(new Attribute("isDir", Boolean.toString(handler.isDir)));
                    eleFTP.setAttribute(new Attribute("schedule", String.valueOf(handler.iFTPScheduleRule)));
                    eleFTP.setAttribute(new Attribute("time", String.valueOf(handler.iScheduleTime)));
                }
            }
        } catch (JDOMException je) {
            je.printStackTrace();
            return;
        }
        // Reached only when parsing succeeded. The tree is saved even when no entry matched key,
        // which leaves the file content unchanged.
        saveXml(doc, true);
    }

    /**
     * Updates only the Syslog iMPS attribute of every project named key. Unlike modifyProjectXml,
     * a missing file is not created; the method only prints a message and returns.
     */
    public void modifyMPS(String key, int iMPS) {
        if (!new File(PATH).exists()) {

            System.out.println("ProjectListXml.xml파일이 존재하지 않아서 새로 만듭니다.");
            return;
        }
        try {
            SAXBuilder builder = new SAXBuilder(false);
            try {
                doc = builder.build(new File(PATH));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            root = doc.getRootElement();

            List listProject = root.getChildren("ProjectInfo");

            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서 돌기위해서 설정

            Element eleProjectRow = null;

            while (iter_data.hasNext()) {

                eleProjectRow = (Element) iter_data.next();

                //프로젝트 정보 수정
                if (eleProjectRow.getAttributeValue("name").equals(key)) {
                    // Assumes each matching ProjectInfo has a Syslog child; iMPS is stored as its
                    // decimal string.
                    Element eleSyslog = eleProjectRow.getChild("Syslog");
                    eleSyslog.setAttribute(new Attribute("iMPS", String.valueOf(iMPS)));
                }
            }
        } catch (JDOMException je) {
            je.printStackTrace();
            return;
        }
        saveXml(doc, true);
    }

    /**
     * Removes the first ProjectInfo named handler.sName and deletes that project's directory tree.
     * The save-path fields and iKind must be present in the handler, because the directory is
     * found from them rather than from the XML.
     */
    public void deleteProject(ProjectHandler handler) {
        try {

            SAXBuilder builder = new SAXBuilder(false);
            try {
                doc = builder.build(new File(PATH));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            root = doc.getRootElement();

            List listProject = root.getChildren("ProjectInfo");
            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서 돌기위해서 설정


            Element eleData = null;

            while (iter_data.hasNext()) {

                // The loop breaks right after removeContent. The list from getChildren reflects
                // the element's content, so continuing to iterate after a removal would not be
                // reliable.
                eleData = (Element) iter_data.next();
                //프로젝트 정보 삭제
                if (eleData.getAttributeValue("name").equals(handler.sName)) {
                    root.removeContent(eleData);
                    String path = null;
                    if (handler.iKind == ProjectHandler.SYSLOGD) {
                        if (handler.sSYSSavePath.endsWith("/")) {
                            path = handler.sSYSSavePath + handler.sName;
                        } else {
                            path = handler.sSYSSavePath + "/" + handler.sName;
                        }
                    } else {
                        if (handler.sFTPSavePath.endsWith("/")) {
                            path = handler.sFTPSavePath + handler.sName;
                        } else {
                            path = handler.sFTPSavePath + "/" + handler.sName;
                        }
                    }
                    //using directory delete
                    if (isProjectPath(path, handler.sName) && new File(path).exists()) {
                        // Deletion reaches two levels: each entry in the project directory and,
                        // for entries that are directories, the files directly inside them. The
                        // project directory itself is removed last, after it has been emptied.
                        File[] files = new File(path).listFiles();
                        for (int i = 0; i < files.length; i++) {
                            //보낸 곳마다 만든 폴더는 그 안의 파일을 먼저 지운다.
                            File[] subFiles = files[i].listFiles();
                            for (int j = 0; subFiles != null && j < subFiles.length; j++) {
                                subFiles[j].delete();
                            }
                            files[i].delete();
                        }
                        new File(path).delete();
                    }
                    break;
                }
            }
        } catch (JDOMException je) {
            je.printStackTrace();
            return;
        }
        // Saved even if no project matched. A failed parse returns earlier without writing.
        saveXml(doc, false);
    }

    /**
     * Overwrites PATH with the pretty-printed document. The lock on this keeps two calls from this
     * instance from interleaving their writes into the same file.
     */
    private void saveXml(Document doc, boolean newLine) {
        synchronized (this) {

            XMLOutputter outputter = new XMLOutputter();
            FileOutputStream fout = null;

            try {

                fout = new FileOutputStream(PATH);
                // The writer's charset and the Format encoding are both EUC-KR, so the XML
                // declaration names the encoding the bytes actually use and SAXBuilder reads
                // Korean text back correctly.
                OutputStreamWriter writer = new OutputStreamWriter(fout, "euc-kr");
                Format outFormat = Format.getPrettyFormat();
                outFormat.setEncoding("euc-kr");
                outputter.setFormat(outFormat);
                outputter.output(doc, writer);
                writer.close();
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
                try { if (fout != null) fout.close();
                } catch (IOException ie) {}
            }
        }
    }

    /**
     * Builds a name-sorted map of ProjectHandlers for projects whose kind equals the argument. It
     * returns null when the file is missing. A parse or number-format error stops the loop, and
     * the handlers collected so far are returned.
     */
    public Map parse(int kind) {
        Map hmProject = new TreeMap();

        if (!new File(PATH).exists()) {
            return null;
        }

        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            Element eleUsertRow = root.getChild("User");

            List listProject = root.getChildren("ProjectInfo");
            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서	돌기 위해서 설정
            Element eleData = null;
            Element eleTmp = null;
            ProjectHandler handler;
            while (iter_data.hasNext()) {
                // Each handler gets the shared User credentials, since the file has one User for
                // all projects.
                handler = new ProjectHandler();
                handler.sUserID = eleUsertRow.getAttributeValue("id");
                handler.sUserPW = eleUsertRow.getAttributeValue("pw");

                eleData = (Element) iter_data.next();

                handler.sName = eleData.getAttributeValue("name");
                handler.iKind = Integer.parseInt(eleData.getAttributeValue("kind"));
                handler.sDateFormat = eleData.getAttributeValue("dateFormat");
                handler.sFileNameFormat = eleData.getAttributeValue("fileNameFormat");
                handler.isRun = Boolean.valueOf(eleData.getAttributeValue("isRun")).booleanValue();
                // Name, kind and the other top-level attributes are read before this test, but
                // handlers of another kind are discarded without being stored.
                if (kind != handler.iKind) {
                    continue;
                }
                //압축
                eleTmp = eleData.getChild("Compress");
                handler.iCompressMode = Integer.parseInt(eleTmp.getAttributeValue("mode"));
                handler.isCompress = Boolean.valueOf(eleTmp.getAttributeValue("compress")).booleanValue();
                handler.isSourceLogDelete = Boolean.valueOf(eleTmp.getAttributeValue("deleted")).booleanValue();


                //Syslog 설정
                eleTmp = eleData.getChild("Syslog");

                handler.sSYSIP = eleTmp.getAttributeValue("ip");
                handler.iSYSPort = Integer.parseInt(eleTmp.getAttributeValue("port"));
                handler.sSYSSavePath = eleTmp.getAttributeValue("path");
                handler.iSYSScheduleRule = Integer.parseInt(eleTmp.getAttributeValue("schedule"));
                handler.iMPS = Integer.parseInt(eleTmp.getAttributeValue("iMPS"));

                //Memory 설정

                eleTmp = eleTmp.getChild("Memory");

                handler.iThreadCount = Integer.parseInt(eleTmp.getAttributeValue("thread"));
                handler.iMemBlock = Integer.parseInt(eleTmp.getAttributeValue("block"));
                handler.iMemStick = Integer.parseInt(eleTmp.getAttributeValue("stick"));
                handler.iPacketSize = Integer.parseInt(eleTmp.getAttributeValue("size"));

                //FTP 설정
                Element eleFTP = eleData.getChild("FTP");
                handler.sFTPServer = eleFTP.getAttributeValue("ip");
                handler.iFTPPort = Integer.parseInt(eleFTP.getAttributeValue("port"));
                handler.sID = eleFTP.getAttributeValue("id");
                handler.sPW = eleFTP.getAttributeValue("pw");
                handler.sContainFileName = eleFTP.getAttributeValue("contain");
                handler.iFileType = Integer.parseInt(eleFTP.getAttributeValue("type"));
                // The FTP mode attribute is optional on read; when it is absent, the connect mode
                // defaults to ProjectHandler.ACTIVE_MODE rather than failing in parseInt.
                if (eleFTP.getAttributeValue("mode") == null) {
                    handler.iConnectMode = ProjectHandler.ACTIVE_MODE;
                } else {
                    handler.iConnectMode = Integer.parseInt(eleFTP.getAttributeValue("mode"));
                }
                handler.sFTPSavePath = eleFTP.getAttributeValue("path");
                handler.sRemoteDir = eleFTP.getAttributeValue("remotePath");
                handler.isDir = Boolean.valueOf(eleFTP.getAttributeValue("isDir")).booleanValue();
                handler.iFTPScheduleRule = Integer.parseInt(eleFTP.getAttributeValue("schedule"));
                handler.iScheduleTime = Integer.parseInt(eleFTP.getAttributeValue("time"));

                //Map에 담는다.
                if (kind == ProjectHandler.SYSLOGD) {
                    // Syslog projects get their per-source file sizes, and FTP projects get the
                    // name of the file expected now, derived from fileNameFormat by
                    // getFileParsing. Other kinds get neither.
                    handler = getCurrentFiles(handler);
                } else if (kind == ProjectHandler.FTP) {
                    handler.sCurrentFileName = getFileParsing(handler.sFileNameFormat, handler);
                    System.out.println("handler.sCurrentFileName : " + handler.sCurrentFileName);
                }
                // Keyed by project name in a TreeMap, so iteration is alphabetical and a
                // duplicated name keeps the later entry.
                hmProject.put(handler.sName, handler);
            }

        } catch (JDOMException je) {
            je.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hmProject;
    }

    /**
     * Same reading as parse(int) but without a kind filter. Every project, whatever its kind, gets
     * getCurrentFiles applied, so sSYSSavePath must be set in every entry.
     */
    public Map parse() {
        Map hmProject = new TreeMap();
        if (!new File(PATH).exists()) {
            return null;
        }
        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            Element eleUsertRow = root.getChild("User");

            List listProject = root.getChildren("ProjectInfo");
            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서	돌기 위해서 설정
            Element eleData = null;
            Element eleTmp = null;
            ProjectHandler handler;
            while (iter_data.hasNext()) {
                handler = new ProjectHandler();
                handler.sUserID = eleUsertRow.getAttributeValue("id");
                handler.sUserPW = eleUsertRow.getAttributeValue("pw");

                eleData = (Element) iter_data.next();

                handler.sName = eleData.getAttributeValue("name");
                handler.iKind = Integer.parseInt(eleData.getAttributeValue("kind"));
                handler.sDateFormat = eleData.getAttributeValue("dateFormat");
                handler.sFileNameFormat = eleData.getAttributeValue("fileNameFormat");
                handler.isRun = Boolean.valueOf(eleData.getAttributeValue("isRun")).booleanValue();

                //압축
                eleTmp = eleData.getChild("Compress");
                handler.iCompressMode = Integer.parseInt(eleTmp.getAttributeValue("mode"));
                handler.isCompress = Boolean.valueOf(eleTmp.getAttributeValue("compress")).booleanValue();
                handler.isSourceLogDelete = Boolean.valueOf(eleTmp.getAttributeValue("deleted")).booleanValue();


                //Syslog 설정
                eleTmp = eleData.getChild("Syslog");

                handler.sSYSIP = eleTmp.getAttributeValue("ip");
                handler.iSYSPort = Integer.parseInt(eleTmp.getAttributeValue("port"));
                handler.sSYSSavePath = eleTmp.getAttributeValue("path");
                handler.iSYSScheduleRule = Integer.parseInt(eleTmp.getAttributeValue("schedule"));
                handler.iMPS = Integer.parseInt(eleTmp.getAttributeValue("iMPS"));

                //Memory 설정

                eleTmp = eleTmp.getChild("Memory");

                handler.iThreadCount = Integer.parseInt(eleTmp.getAttributeValue("thread"));
                handler.iMemBlock = Integer.parseInt(eleTmp.getAttributeValue("block"));
                handler.iMemStick = Integer.parseInt(eleTmp.getAttributeValue("stick"));
                handler.iPacketSize = Integer.parseInt(eleTmp.getAttributeValue("size"));

                //FTP 설정
                Element eleFTP = eleData.getChild("FTP");
                handler.sFTPServer = eleFTP.getAttributeValue("ip");
                handler.iFTPPort = Integer.parseInt(eleFTP.getAttributeValue("port"));
                handler.sID = eleFTP.getAttributeValue("id");
                handler.sPW = eleFTP.getAttributeValue("pw");
                handler.sContainFileName = eleFTP.getAttributeValue("contain");
                handler.iFileType = Integer.parseInt(eleFTP.getAttributeValue("type"));
                if (eleFTP.getAttributeValue("mode") == null) {
                    handler.iConnectMode = ProjectHandler.ACTIVE_MODE;
                } else {
                    handler.iConnectMode = Integer.parseInt(eleFTP.getAttributeValue("mode"));
                }
                handler.sFTPSavePath = eleFTP.getAttributeValue("path");
                handler.sRemoteDir = eleFTP.getAttributeValue("remotePath");
                handler.isDir = Boolean.valueOf(eleFTP.getAttributeValue("isDir")).booleanValue();
                handler.iFTPScheduleRule = Integer.parseInt(eleFTP.getAttributeValue("schedule"));
                handler.iScheduleTime = Integer.parseInt(eleFTP.getAttributeValue("time"));

                handler = getCurrentFiles(handler);

                hmProject.put(handler.sName, handler);
            }

        } catch (JDOMException je) {
            je.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return hmProject;
    }

    /**
     * Rebuilds handler.hmFiles for today's log under the project's syslog directory. Each
     * subdirectory except one named "patten" becomes a key, and its value is a FileHandler holding
     * the expected file name and that file's size. The handler passed in is changed and returned.
     */
    public ProjectHandler getCurrentFiles(ProjectHandler handler) {
        String logPath = "";
        if (handler.sSYSSavePath.endsWith("/")) {
            logPath = new File(handler.sSYSSavePath + handler.sName).getAbsolutePath();
        } else {
            logPath = new File(handler.sSYSSavePath + "/" + handler.sName).getAbsolutePath();
        }
        // With no project directory, the map is replaced by an empty one rather than cleared, so
        // callers always get a non-null hmFiles.
        if (!(new File(logPath).exists())) {

            handler.hmFiles = new HashMap();
            return handler;

        }
        File[] files = new File(logPath).listFiles();
        // An existing map is cleared in place, so entries for subdirectories that have vanished do
        // not linger.
        if (handler.hmFiles != null) {
            handler.hmFiles.clear();
        } else {
            handler.hmFiles = new HashMap();
        }
        String dir;
        FileHandler fHandler;
        for (int i = 0; i < files.length; i++) {

            if (files[i].isDirectory() && !files[i].getName().equals("patten")) {
                fHandler = new FileHandler();
                dir = files[i].getName();

                sf = new SimpleDateFormat(handler.sDateFormat);

                // The name is the current time formatted with the project's dateFormat, then "_",
                // the project name and ".log". For dateFormat "yyyyMMdd" and name "p1" it is that
                // day's eight digits followed by "_p1.log".
                fHandler.sFile = sf.format(new Date()) + "_" + handler.sName + ".log";
                if (handler.sSYSSavePath.endsWith("/")) {
                    // File.length returns 0 for a file that does not exist yet, so a source that
                    // has not logged today shows size 0.
                    fHandler.lSize = new File(handler.sSYSSavePath + handler.sName + "/" + dir + "/" + fHandler.sFile).length();
                } else {
                    fHandler.lSize = new File(handler.sSYSSavePath + "/" + handler.sName + "/" + dir + "/" + fHandler.sFile).length();
                }
                handler.hmFiles.put(dir, fHandler);
            }
        }
        return handler;
    }

    /**
     * Returns project name to iMPS, as strings, for projects of the given kind, plus a "max" entry
     * holding the largest value. Since max starts at 0, all-negative or empty input yields "0".
     * The "max" entry is put after the loop, so it replaces a project that happens to be named
     * "max". A missing file gives null.
     */
    public Map getMPS(int kind) {
        Map hmTraffic = new TreeMap();
        if (!new File(PATH).exists()) {
            return null;
        }
        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            List listProject = root.getChildren("ProjectInfo");
            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서	돌기 위해서 설정
            Element eleData = null;
            Element eleTmp = null;
            ProjectHandler handler;
            int max = 0;
            while (iter_data.hasNext()) {
                handler = new ProjectHandler();

                eleData = (Element) iter_data.next();
                handler.iKind = Integer.parseInt(eleData.getAttributeValue("kind"));
                if (kind != handler.iKind) {
                    continue;
                }
                handler.sName = eleData.getAttributeValue("name");

                //Syslog 설정
                eleTmp = eleData.getChild("Syslog");
                handler.iMPS = Integer.parseInt(eleTmp.getAttributeValue("iMPS"));
                hmTraffic.put(handler.sName, String.valueOf(handler.iMPS));
                if (max < handler.iMPS) {
                    max = handler.iMPS;
                }
            }
            hmTraffic.put("max", String.valueOf(max));
        } catch (JDOMException je) {
            je.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hmTraffic;
    }

    /**
     * Lists the regular files in the project directory as file name to size string, leaving out
     * handler.sCurrentFileName, which must be non-null. A missing directory is created first and
     * then yields an empty map. Subdirectories are skipped.
     */
    public Map getSubFiles(ProjectHandler handler) {
        Map hmFiles = new TreeMap();
        String path = null;
        if (handler.iKind == ProjectHandler.SYSLOGD) {
            if (handler.sSYSSavePath.endsWith("/")) {
                path = handler.sSYSSavePath + handler.sName;
            } else {
                path = handler.sSYSSavePath + "/" + handler.sName;
            }
        } else {
            if (handler.sFTPSavePath.endsWith("/")) {
                path = handler.sFTPSavePath + handler.sName;
            } else {
                path = handler.sFTPSavePath + "/" + handler.sName;
            }
        }

        // An unconfined path returns the empty map before anything is created or listed.
        if (!isProjectPath(path, handler.sName)) {
            return hmFiles;
        }
        try {
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            File[] files = new File(path).listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && !handler.sCurrentFileName.equals(files[i].getName())) {
                    hmFiles.put(files[i].getName(), String.valueOf(files[i].length()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hmFiles;
    }

    /**
     * Turns a fileNameFormat with brace tokens into a concrete file name for a moment in the past.
     * Tokens are read in order: an offset token, then year, month, day and an optional literal
     * {hh}; the text after the last one is the tail. An offset token starting with "day" goes back
     * whole days; any other offset goes back hours. Example: "{day-1}{yyyy}{MM}{dd}.log" gives
     * dday "day-1", year "yyyy", month "MM", day "dd" and tail ".log".
     */
    private String getFileParsing(String file, ProjectHandler handler) {
        sf = new SimpleDateFormat("yyyy-MM-dd-HH");

        String name = "";
        int index = 0;
        // Each assignment pair moves index to just after "{" and then to the matching "}". The
        // next search starts at index + 1, past the brace just consumed. The token contents only
        // matter for the offset and the year length, because the output order is fixed.
        String dday = file.substring(index = file.indexOf("{", index) + 1, index = file.indexOf("}", index));
        String year = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
        String month = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
        String day = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
        String hour = "";
        // The hour part is parsed only when the exact text "{hh}" appears anywhere in the format.
        if (file.indexOf("{hh}") != -1) hour = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
        String tail = file.substring(index + 1);

        // In the hour-less case index can still sit just before a closing brace, so a leading "}"
        // is dropped from the tail.
        if (tail.startsWith("}")) {
            tail = tail.substring(1);
        }

        index = 0;

        //현재 날짜
        String currentDate = sf.format(new Date());
        // currentDate has the form year-month-day-hour, each part zero-padded by the pattern
        // above, and it is split on its three dashes.
        String cYear = currentDate.substring(0, index = currentDate.indexOf("-", index));
        String cMonth = currentDate.substring(index = (index + 1), index = currentDate.indexOf("-", index));
        String cDay = currentDate.substring(index = (index + 1), index = currentDate.indexOf("-", index));
        String cHour = currentDate.substring(index = (index + 1));
        int n;
        int iday;
        // The number after the offset's dash is n. For example "day-1" with the current day 15
        // gives 14. With current day 1, iday is 0, so the date moves to the previous month and
        // becomes lastDay(year, month) + 0, the last day of that month. January wraps to December
        // of the previous year.
        if (dday.startsWith("day")) {
            n = Integer.parseInt(dday.substring(dday.indexOf("-") + 1));
            iday = Integer.parseInt(cDay) - n;
            if (iday < 1) {
                int iMonth = Integer.parseInt(cMonth) - 1;
                if (iMonth < 1) {
                    int iYear = Integer.parseInt(cYear) - 1;
                    cYear = String.valueOf(iYear);
                    iMonth = 12;
                }
                cMonth = String.valueOf(iMonth);
                if (cMonth.length() == 1) {
                    cMonth = "0" + cMonth;
                }
                // iday is zero or negative here, so adding it to the month length counts back from
                // the end of that month. For example, current day 2 with n = 5 gives iday -3,
                // which becomes the month's last day minus 3.
                cDay = String.valueOf(DateTimeUtil.lastDay(Integer.parseInt(cYear), Integer.parseInt(cMonth)) + iday);
            } else {
                cDay = String.valueOf(iday);
            }
            if (cDay.length() == 1) {
                cDay = "0" + cDay;
            }
        } else {
            // Hour offsets: for example, an offset ending "-3" at hour 02 gives iHour -1. The date
            // then moves back one day, using the same month and year wrap as above, and the hour
            // becomes 24 + (-1) = 23.
            n = Integer.parseInt(dday.substring(dday.indexOf("-") + 1));
            int iHour = Integer.parseInt(cHour) - n;
            if (iHour < 0) {
                iday = Integer.parseInt(cDay) - 1;
                if (iday < 1) {
                    int iMonth = Integer.parseInt(cMonth) - 1;
                    if (iMonth < 1) {
                        int iYear = Integer.parseInt(cYear) - 1;
                        cYear = String.valueOf(iYear);
                        iMonth = 12;
                    }
                    cMonth = String.valueOf(iMonth);
                    if (cMonth.length() == 1) {
                        cMonth = "0" + cMonth;
                    }
                    cDay = String.valueOf(DateTimeUtil.lastDay(Integer.parseInt(cYear), Integer.parseInt(cMonth)));
                } else {
                    cDay = String.valueOf(iday);
                }
                if (cDay.length() == 1) {
                    cDay = "0" + cDay;
                }
                // Only one day is stepped back here, whatever the size of n.
                cHour = String.valueOf(24 + iHour);
            } else {
                cHour = String.valueOf(iHour);
            }
            if (cHour.length() == 1) {
                cHour = "0" + cHour;
            }
        }

        // A two-character year token such as "yy" keeps only the last two digits of the four-digit
        // year.
        if (year.length() == 2) {
            cYear = cYear.substring(2);
        }

        // The parts are joined without separators in year, month, day, hour order, whatever order
        // the tokens had in the format. When isDir is set, a year-month-day folder is added in
        // front of the name.
        if (file.indexOf("{hh}") != -1) {
            if (handler.isDir) {
                name = cYear + cMonth + cDay + "/" + cYear + cMonth + cDay + cHour + tail;
            } else {
                name = cYear + cMonth + cDay + cHour + tail;
            }
        } else {
            if (handler.isDir) {
                name = cYear + cMonth + cDay + "/" + cYear + cMonth + cDay + tail;
            } else {
                name = cYear + cMonth + cDay + tail;
            }
        }

        return name;
    }

    /**
     * Looks up one project by name and also fills in today's expected file name and its size. It
     * returns null only when the file is missing. If no name matches, the result is a handler
     * holding just the user credentials, so callers must check sName.
     */
    public ProjectHandler find(String name) {
        ProjectHandler handler = new ProjectHandler();

        if (!new File(PATH).exists()) {
            return null;
        }

        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            Element eleUsertRow = root.getChild("User");
            handler.sUserID = eleUsertRow.getAttributeValue("id");
            handler.sUserPW = eleUsertRow.getAttributeValue("pw");

            List listProject = root.getChildren("ProjectInfo");
            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서	돌기 위해서 설정
            Element eleData = null;
            Element eleTmp = null;
            String project;
            while (iter_data.hasNext()) {
                eleData = (Element) iter_data.next();

                project = eleData.getAttributeValue("name");

                //찾고자 하는 프로젝트가 맞다면
                if (project.equals(name)) {
                    handler.sName = eleData.getAttributeValue("name");
                    handler.iKind = Integer.parseInt(eleData.getAttributeValue("kind"));
                    handler.sDateFormat = eleData.getAttributeValue("dateFormat");
                    handler.sFileNameFormat = eleData.getAttributeValue("fileNameFormat");
                    handler.isRun = Boolean.valueOf(eleData.getAttributeValue("isRun")).booleanValue();

                    //압축
                    eleTmp = eleData.getChild("Compress");
                    handler.iCompressMode = Integer.parseInt(eleTmp.getAttributeValue("mode"));
                    handler.isCompress = Boolean.valueOf(eleTmp.getAttributeValue("compress")).booleanValue();
                    handler.isSourceLogDelete = Boolean.valueOf(eleTmp.getAttributeValue("deleted")).booleanValue();


                    //Syslog 설정
                    eleTmp = eleData.getChild("Syslog");

                    handler.sSYSIP = eleTmp.getAttributeValue("ip");
                    handler.iSYSPort = Integer.parseInt(eleTmp.getAttributeValue("port"));
                    handler.sSYSSavePath = eleTmp.getAttributeValue("path");
                    handler.iSYSScheduleRule = Integer.parseInt(eleTmp.getAttributeValue("schedule"));
                    handler.iMPS = Integer.parseInt(eleTmp.getAttributeValue("iMPS"));

                    //Memory 설정

                    eleTmp = eleTmp.getChild("Memory");

                    handler.iThreadCount = Integer.parseInt(eleTmp.getAttributeValue("thread"));
                    handler.iMemBlock = Integer.parseInt(eleTmp.getAttributeValue("block"));
                    handler.iMemStick = Integer.parseInt(eleTmp.getAttributeValue("stick"));
                    handler.iPacketSize = Integer.parseInt(eleTmp.getAttributeValue("size"));

                    //FTP 설정
                    Element eleFTP = eleData.getChild("FTP");
                    handler.sFTPServer = eleFTP.getAttributeValue("ip");
                    handler.iFTPPort = Integer.parseInt(eleFTP.getAttributeValue("port"));
                    handler.sID = eleFTP.getAttributeValue("id");
                    handler.sPW = eleFTP.getAttributeValue("pw");
                    handler.sContainFileName = eleFTP.getAttributeValue("contain");
                    handler.iFileType = Integer.parseInt(eleFTP.getAttributeValue("type"));
                    if (eleFTP.getAttributeValue("mode") == null) {
                        handler.iConnectMode = ProjectHandler.ACTIVE_MODE;
                    } else {
                        handler.iConnectMode = Integer.parseInt(eleFTP.getAttributeValue("mode"));
                    }
                    handler.sFTPSavePath = eleFTP.getAttributeValue("path");
                    handler.sRemoteDir = eleFTP.getAttributeValue("remotePath");
                    handler.isDir = Boolean.valueOf(eleFTP.getAttributeValue("isDir")).booleanValue();
                    handler.iFTPScheduleRule = Integer.parseInt(eleFTP.getAttributeValue("schedule"));
                    handler.iScheduleTime = Integer.parseInt(eleFTP.getAttributeValue("time"));

                    sf = new SimpleDateFormat(handler.sDateFormat);

                    // The order here is the project name, "_", the formatted date and ".log". That
                    // is the reverse of the order getCurrentFiles uses for the per-source files.
                    handler.sCurrentFileName = handler.sName + "_" + sf.format(new Date()) + ".log";
                    if (handler.iKind == ProjectHandler.SYSLOGD) {
                        if (handler.sSYSSavePath.endsWith("/")) {
                            handler.lFileSize = new File(handler.sSYSSavePath + handler.sName + "/" + handler.sCurrentFileName).length();
                        } else {
                            handler.lFileSize = new File(handler.sSYSSavePath + "/" + handler.sName + "/" + handler.sCurrentFileName).length();
                        }
                    } else {
                        if (handler.sFTPSavePath.endsWith("/")) {
                            handler.lFileSize = new File(handler.sFTPSavePath + handler.sName + "/" + handler.sCurrentFileName).length();
                        } else {
                            handler.lFileSize = new File(handler.sFTPSavePath + "/" + handler.sName + "/" + handler.sCurrentFileName).length();
                        }
                    }

                    // Stops at the first match, so with duplicated names find returns the earliest
                    // entry, while parse keeps the last.
                    break;
                }
            }

        } catch (JDOMException je) {
            je.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return handler;
    }

    /**
     * Sets isRun on every project whose name is in arRun, and resets its iMPS to "0" in the same
     * pass. The file is saved only when no exception occurred; a missing file is a silent no-op.
     */
    public void changeRun(ArrayList arRun, boolean isRun) {
        if (!new File(PATH).exists()) {
            return;
        }

        try {
            SAXBuilder builder = new SAXBuilder(false);
            doc = builder.build(new File(PATH));
            root = doc.getRootElement();

            List listProject = root.getChildren("ProjectInfo");
            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서	돌기 위해서 설정
            Element eleData = null;

            String project;
            while (iter_data.hasNext()) {
                eleData = (Element) iter_data.next();

                project = eleData.getAttributeValue("name");

                //수정하고자 하는 프로젝트가 맞다면
                if (arRun.contains(project)) {

                    // arRun.contains uses equals, so the list must hold name Strings exactly as
                    // stored.
                    eleData.setAttribute(new Attribute("isRun", Boolean.valueOf(isRun).toString()));


                    //Syslog 설정
                    Element eleSyslog = eleData.getChild("Syslog");
                    eleSyslog.setAttribute(new Attribute("iMPS", "0"));
                }
            }

        } catch (JDOMException je) {
            je.printStackTrace();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        saveXml(doc, true);
    }

    /**
     * Returns project names in file order. The list is empty, never null, when the file is missing
     * or parsing fails.
     */
    public List getProjectList() {
        ArrayList arProject = new ArrayList();
        if (!new File(PATH).exists()) {
            return arProject;
        }
        try {
            SAXBuilder builder = new SAXBuilder(false);
            try {
                doc = builder.build(new File(PATH));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the IOException above was caught, doc still holds an earlier tree, and the names
            // come from that tree.
            root = doc.getRootElement();

            List listProject = root.getChildren("ProjectInfo");
            Iterator iter_data = listProject.iterator();//파라미터 태그 찾아서	돌기 위해서 설정
            Element eleData = null;
            while (iter_data.hasNext()) {
                eleData = (Element) iter_data.next();
                arProject.add(eleData.getAttributeValue("name"));
            }
            return arProject;
        } catch (JDOMException je) {
            je.printStackTrace();
        }
        return arProject;
    }

    /**
     * Derives the web application's root folder from the catalina.base system property and the
     * class loader's root resource path. It throws when either lookup fails or the path lacks
     * "webapps" or "WEB-INF", which the constructor relies on to fall back.
     */
    public String getRootPath() {
        String sRootPath = "";
        String sBasePath = System.getProperty("catalina.base");
        String sClassPath = getClass().getClassLoader().getResource("").getPath().trim();
        // Keeps the text from the separator before "webapps" up to just before the one preceding
        // "WEB-INF". For example, ".../webapps/app/WEB-INF/classes/" gives "/webapps/app", which
        // is then prefixed with the catalina.base value.
        sClassPath = sClassPath.substring(sClassPath.indexOf("webapps") - 1, sClassPath.indexOf("WEB-INF") - 1);
        sClassPath = sBasePath + sClassPath;
        if (sClassPath.indexOf("\\") != -1) {
            sClassPath = Inner_StringUtil.replaceString(sClassPath, "\\", "/");
        }
        File fPath = new File(sClassPath);
        sRootPath = fPath.getAbsolutePath();
        return replaceChar(sRootPath, "\\", "/");
    }

    /**
     * Tells whether path lies strictly inside the folder obtained by cutting name's length off its
     * end. Both are canonicalised, so ".." and links are resolved before the parent chain of the
     * target is walked. Example: "/logs/p1" with "p1" gives base "/logs/", and the parent of
     * "/logs/p1" is "/logs", so the result is true. With name "../x", the target resolves to "/x",
     * no parent equals "/logs", and the result is false.
     */
    private static boolean isProjectPath(String path, String name) {
        // String.valueOf turns a null name into "null", so its length is 4 instead of a
        // NullPointerException. path must be at least as long as that, or substring throws.
        String base = path.substring(0, path.length() - String.valueOf(name).length());
        try {
            File baseDir = new File(base).getCanonicalFile();
            File dir = new File(path).getCanonicalFile();
            // The loop starts at the parent, so a path equal to the base itself gives false.
            for (File f = dir.getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(baseDir)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces every occurrence of c1 with c2 through Inner_StringUtil, and only calls it when c1
     * is present. A null str throws a NullPointerException.
     */
    public static String replaceChar(String str, String c1, String c2) {
        if (str.indexOf(c1) != -1) {
            str = Inner_StringUtil.replaceString(str, c1, c2);
        }

        return str;
    }

    private String sSavePath;

    /**
     * Shared formatter, reassigned by getCurrentFiles, getFileParsing and find before each use.
     */
    private SimpleDateFormat sf;

    /**
     * Gives eight-digit year-month-day names for getMISFile.
     */
    SimpleDateFormat sfDate = new SimpleDateFormat("yyyyMMdd");

    /**
     * Builds the root folder, then "/mis/", the name, and today's date as yyyyMMdd with ".mis". It
     * only forms the path; nothing is created or checked.
     */
    public String getMISFile(String name) {
        return getRootPath() + "/mis/" + name + "/" + sfDate.format(new Date()) + ".mis";
    }

    /**
     * Fills in a sample syslog-kind handler whose syslog save path is the working directory and
     * whose FTP save path is empty. It then appends it, so a run creates or extends the project
     * file and makes a "test1" folder under the working directory.
     */
    public static void main(String[] args) {
        ProjectHandler handler = new ProjectHandler();

        //사용자 정보
        handler.sUserID = "admin";
        handler.sUserPW = "1111";

        //아래는 입력한 정보.
        handler.sName = "test1";
        handler.iKind = ProjectHandler.SYSLOGD;
        handler.isRun = false;
        //SYSLOG인 경우
        handler.sSYSIP = "192.168.1.183";
        handler.iSYSPort = 514;
        handler.sSYSSavePath = System.getProperty("user.dir");
        handler.iSYSScheduleRule = ProjectHandler.TIME;


        handler.sFTPServer = "192.168.1.183";
        handler.iFTPPort = 21;
        handler.sID = "ftpuser";
        handler.sPW = "1111";

        //공통 정보
        handler.sFTPSavePath = "";
        handler.iFTPScheduleRule = ProjectHandler.TIME;

        // If PATH does not exist yet, this goes through createXml, and the sample user credentials
        // become the file's User element.
        ProjectListXmlParser.getInstance().appendProjectXml(handler);

    }
}
