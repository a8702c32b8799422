/*
 * Stand-in for androidx.activity 1.2's type, for the tests alone: AppUpdateManager names it in one
 * overload, so a proxy of that interface can't be made without it, and appcompat 1.1.0 brings
 * androidx.activity 1.1.0, which lacks it.
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
}
