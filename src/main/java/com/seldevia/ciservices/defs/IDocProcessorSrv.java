/*
 * Remote contract for a document-processing service that suggests metadata for a search string and
 * clears stored document models. Each call carries a session string and repository identifiers and
 * may fail with CiServicesException or RemoteException.
 */
package com.seldevia.ciservices.defs;

import com.seldevia.bi.comp.core.IRemoteObject;
import com.seldevia.ci.IMetadataSet;

import java.rmi.RemoteException;

public interface IDocProcessorSrv extends IRemoteObject
{

	public static final int STYLE_MD_INCLUDE_NONE = 0;
	public static final int STYLE_MD_INCLUDE_CATEGORIES = 1;
	public static final int STYLE_MD_INCLUDE_ATTRIBUTES = 2;
	/**
	 * 255 sets all eight low bits, so it includes both the category value 1 and the attribute
	 * value 2, which occupy separate bits.
	 */
	public static final int STYLE_MD_INCLUDE_ALL = 255;
	public static final int STYLE_CLEAR_DEFAULT = 0;

	public IMetadataSet suggestMetadata(String tcSession, String repository, String mdRepository,
		String repositorySpecifier, String searchString, int resultSize) throws CiServicesException, RemoteException;

	public void clearDocumentModels(String tcSession, String repository, String mdRepository,
		String repositorySpecifier, int style) throws CiServicesException, RemoteException;

	public void clearAllDocumentModels(String tcSession, String repository, String mdRepository,
		int repositorySpecifier) throws CiServicesException, RemoteException;
}
