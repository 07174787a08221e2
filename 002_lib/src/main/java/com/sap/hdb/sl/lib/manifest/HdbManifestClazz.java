package com.sap.hdb.sl.lib.manifest;

/*
 * Resolves the resource URL of this class, which contains the path of the enclosing jar file.
 */
@SuppressWarnings("static-method")
class HdbManifestClazz {
	public String getAbsolutePathToThisClazz () {
		Class<?> cl = this.getClass();
		String className = cl.getSimpleName();
		String classFileName = className + ".class";
		// For a class inside a jar this URL looks like
		// jar:file:/.../lib.jar!/com/sap/.../HdbManifestClazz.class.
		String pathToThisClass = cl.getResource(classFileName).toString();		
		return pathToThisClass;
	}
}
