/*
 * Implements InstanceFactory by handing the scoped container to AbtRegistrar.a and returning that
 * result unchanged.
 */
package app.abt;

import com.google.firebase.abt.component.AbtRegistrar;

import app.dependency.InstanceFactory;
import app.dependency.ScopedContainer;

public final class AbtComponentFactory implements InstanceFactory {
    @Override
    public final Object create(ScopedContainer scopedContainer) {
        return AbtRegistrar.a(scopedContainer);
    }
}
