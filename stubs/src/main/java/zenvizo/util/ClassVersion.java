/* Stand-in for the maker's zenvizo.util.ClassVersion: the members Superviser uses, nothing more. */
package zenvizo.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Change history of a class: the dates and, in the same order, the reasons of its changes. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassVersion {
  String[] date();

  String[] reason();
}
