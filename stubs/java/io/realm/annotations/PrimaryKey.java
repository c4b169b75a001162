// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks the field whose value is unique among the stored objects of a model class.
 */
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
