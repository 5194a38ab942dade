/*
 * Starts one background thread per configured project from the parsed project list, and exits if
 * that list is missing or empty. Syslog projects run the Receiver class's main by reflection, with
 * the project key as the argument. FTP projects get an FTPScheduler in daily or hourly mode.
 * Projects of any other kind are skipped, and no started thread is kept.
 */
package talnomex.logtrap.biz;

import talnomex.logtrap.common.ProjectHandler;
import talnomex.logtrap.common.ProjectListXmlParser;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class LogTrapDaemon {
	public static void main(String[] args) throws Exception {
		Map hmProject = getProjectList();

		if (hmProject == null || hmProject.isEmpty()) {
			System.err.println(">>ProjectListXml.xml 파일에 정보가 없거나 잘못되었습니다.");
			System.exit(0);
		}

		Iterator iter = hmProject.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next().toString();
			ProjectHandler handler = (ProjectHandler)hmProject.get(key);
			
			//SYSLOG
			if (handler.iKind == ProjectHandler.SYSLOGD) {
				new Thread() {
					public void run() {
						try {
							// Receiver gets the map key as its only argument.
							startAnotherClass("talnomex.logtrap.biz.Receiver", new String[]{key});
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} 
				}.start();
			} else if (handler.iKind == ProjectHandler.FTP) {
				// Rule 0 downloads daily at iScheduleTime:00:00; any other rule downloads hourly at minute iScheduleTime.
				if (handler.iFTPScheduleRule == ProjectHandler.DAY) {
					new Thread() {
						public void run() {				
							FTPScheduler ftpScheduler = new FTPScheduler(handler, handler.iScheduleTime, 0, 0);
							ftpScheduler.startDaily();
						}
					}.start();
				} else {
					new Thread() {
						public void run() {				
							FTPScheduler ftpScheduler = new FTPScheduler(handler, handler.iScheduleTime, 0);
							ftpScheduler.startHour();
						}
					}.start();
				}				
			}
		}
	}
	
	public static void startAnotherClass(String classname, String[] args) throws Exception {
		Class classObject = Class.forName(classname); //다른 클래스를 얻어낸다.
		Class[] paramType = { args.getClass() };
		// Looks up a public main(String[]) by reflection; a missing class or method throws here,
		// and an exception thrown inside main arrives wrapped in InvocationTargetException.
		Method main = classObject.getMethod("main", paramType);
		
		//args가 배열이면 Object[]로 만들어서 넘겨준다.
		Object[] mainParams = { args };
		// The receiver is null because main is static, and the call blocks this thread until that
		// main returns.
		main.invoke(null, mainParams);
	}
	
	private static Map getProjectList() {
		return ProjectListXmlParser.getInstance().parse();
	}
}
