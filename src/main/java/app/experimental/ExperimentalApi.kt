/*
 * Declares a marker annotation for annotation classes whose use requires opt-in, with errors
 * otherwise.
 */
package app.experimental

@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.BINARY)
@RequiresOptIn(
    level = RequiresOptIn.Level.ERROR
)
@MustBeDocumented
@Experimental(
    level = Experimental.Level.ERROR
)
@SinceKotlin("1.3")
public annotation class ExperimentalApi
