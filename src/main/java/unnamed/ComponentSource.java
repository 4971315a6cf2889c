/*
 * Abstracts how a registrar's components are collected; the shared constant simply delegates to
 * ComponentRegistrar.getComponents.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentSource {
    static final ComponentSource REGISTRAR_METHOD_REF = ComponentRegistrar::getComponents;

    List<Component<?>> collectComponents(ComponentRegistrar reg);
}
