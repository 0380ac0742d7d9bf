/*
 * Builds and caches one SessionFactory per data-source name, from that name's DB.<name>.URL, USER
 * and PASSWORD plus every hibernate.* setting, with DocTypeProc as its only mapped class.
 */
package ibase.hibernate.utility;

import ibase.hibernate.bean.DocTypeProc;
import ibase.utility.CommonConstants;

import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * One SessionFactory per data-source name, on the same DB.<name>.* settings as ConnDriver plus
 * the hibernate.* settings.
 */
public class HibernateUtil {
	private static final ConcurrentHashMap<String, SessionFactory> FACTORIES = new ConcurrentHashMap<String, SessionFactory>();

	public static SessionFactory getSessionFactory(String transDB) {
		// computeIfAbsent builds each factory at most once; if building throws, nothing is cached
		// and the next call tries again.
		return FACTORIES.computeIfAbsent(transDB, name -> {
			String url = CommonConstants.SETTINGS.getProperty("DB." + name + ".URL");
			if (url == null) {
				throw new HibernateException("Unknown data source [" + name + "]");
			}
			Configuration cfg = new Configuration().addAnnotatedClass(DocTypeProc.class);
			for (String key : CommonConstants.SETTINGS.stringPropertyNames()) {
				if (key.startsWith("hibernate.")) {
					cfg.setProperty(key, CommonConstants.SETTINGS.getProperty(key));
				}
			}
			// These are set after the hibernate.* copy, so they win over any
			// hibernate.connection.* values in the settings.
			cfg.setProperty("hibernate.connection.url", url);
			cfg.setProperty("hibernate.connection.username", CommonConstants.SETTINGS.getProperty("DB." + name + ".USER"));
			cfg.setProperty("hibernate.connection.password", CommonConstants.SETTINGS.getProperty("DB." + name + ".PASSWORD"));
			return cfg.buildSessionFactory();
		});
	}
}
