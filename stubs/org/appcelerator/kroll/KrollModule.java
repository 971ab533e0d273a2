// Stand-in for the Titanium SDK class, which no registry serves: only the members this module calls.
package org.appcelerator.kroll;

/** The proxy that Titanium loads for a module. */
public class KrollModule extends KrollProxy {
}
