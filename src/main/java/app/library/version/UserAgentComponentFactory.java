/*
 * Stateless factory, shared through INSTANCE, that builds the user-agent publisher for a Firebase
 * component container by delegating to DefaultUserAgentPublisher's component lambda.
 */
package app.library.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class UserAgentComponentFactory implements ComponentFactory {
  public static final UserAgentComponentFactory INSTANCE = new UserAgentComponentFactory();

  @Override
  public final Object create(ComponentContainer container) {
    return DefaultUserAgentPublisher._lambda$component$0(container);
  }
}
