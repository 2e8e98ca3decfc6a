/*
 * Runtime-retained qualifier that tags an injected Context as the application-wide one.
 */
package tw.norratec.gulu.injection.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext {
}
