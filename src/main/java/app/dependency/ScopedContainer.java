/*
 * Limits a component to the dependencies it declares and forwards each allowed lookup to the
 * wrapped container. The constructor sorts every declared dependency into exactly one of five sets
 * by its injection kind and type. Each getter checks its own set, throws with a message naming the
 * class if the class is absent, and otherwise delegates. A class declared under one kind cannot be
 * fetched through another kind's getter.
 */
package app.dependency;

import base.ComponentContainerBase;

import com.google.android.gms.internal.measurement.l4_2;

import events.Publisher;
import inject.Deferred;
import inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ScopedContainer extends ComponentContainerBase {

  public static final class WrappedPublisher implements Publisher {

    public final Publisher delegate;

    public WrappedPublisher(Publisher delegate) {
      this.delegate = delegate;
    }
  }

  public final ComponentContainer container;
  public final Set<Class<?>> required;
  public final Set<Class<?>> optional;
  public final Set<Class<?>> deferred;
  public final Set<Class<?>> sets;
  public final Set<Class<?>> setProviders;

  public ScopedContainer(ComponentDefinition component, ComponentRuntime container) {
    super(0);
    Set<Class<?>> required = new HashSet<>();
    Set<Class<?>> optional = new HashSet<>();
    Set<Class<?>> deferred = new HashSet<>();
    Set<Class<?>> sets = new HashSet<>();
    Set<Class<?>> setProviders = new HashSet<>();
    for (Dependency dependency : component.dependencies) {
      // Injection kind 0 is a direct dependency, and type 2 marks a set, so kind 0 with type 2
      // goes into sets and kind 0 with another type goes into required.
      boolean isRequired = dependency.injection == 0;
      boolean isSet = dependency.type == 2;

      if (isRequired) {
        if(isSet) {
          sets.add(dependency.anInterface);
        } else {
          required.add(dependency.anInterface);
        }
      } else {
        // Kind 2 is tested before the set flag, so a kind 2 set dependency lands in deferred. Kind
        // 1 with type 2 goes to setProviders, and kind 1 with any other type goes to optional.
        if(dependency.injection == 2) {
          deferred.add(dependency.anInterface);
        } else if(isSet) {
          setProviders.add(dependency.anInterface);
        }else{
          optional.add(dependency.anInterface);
        }
      }
    }
    // A component that declares published events gets Publisher added to its required set, so
    // get(Publisher.class) passes the membership check.
    if (!component.publishedEvents.isEmpty()) {
      required.add(Publisher.class);
    }
    this.required = Collections.unmodifiableSet(required);
    this.optional = Collections.unmodifiableSet(optional);
    this.deferred = Collections.unmodifiableSet(deferred);
    this.sets = Collections.unmodifiableSet(sets);
    this.setProviders = Collections.unmodifiableSet(setProviders);
    this.container = container;
  }

  @Override
  public final <T> T get(Class<T> anInterface) {
    // Only classes in required pass, so get(X) fails for a class declared solely as optional or
    // deferred.
    if (!required.contains(anInterface)) {
      throw new l4_2(
          String.format("Attempting to request an undeclared dependency %s.", anInterface));
    }
    T result = container.get(anInterface);
    // A Publisher result is returned inside a WrappedPublisher instead of the container's own
    // object.
    if (!anInterface.equals(Publisher.class)) {
      return result;
    } else {
      return (T) new WrappedPublisher((Publisher) result);
    }
  }

  @Override
  public final <T> Provider<T> getProvider(Class<T> anInterface) {
    if (!optional.contains(anInterface)) {
      throw new l4_2(
          String.format("Attempting to request an undeclared dependency Provider<%s>.", anInterface));
    }
    return container.getProvider(anInterface);
  }

  @Override
  public final <T> Provider<Set<T>> getProviderSet(Class<T> anInterface) {
    if (!setProviders.contains(anInterface)) {
      throw new l4_2(
          String.format(
              "Attempting to request an undeclared dependency Provider<Set<%s>>.",
              anInterface));
    }
    return container.getProviderSet(anInterface);
  }

  @Override
  public final <T> Set<T> getSet(Class<T> anInterface) {
    if (!sets.contains(anInterface)) {
      throw new l4_2(
          String.format("Attempting to request an undeclared dependency Set<%s>.", anInterface));
    }
    return container.getSet(anInterface);
  }

  @Override
  public final <T> Deferred<T> getDeferred(Class<T> anInterface) {
    if (!deferred.contains(anInterface)) {
      throw new l4_2(
          String.format("Attempting to request an undeclared dependency Deferred<%s>.", anInterface));
    }
    return container.getDeferred(anInterface);
  }

}
