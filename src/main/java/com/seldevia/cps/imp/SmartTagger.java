/*
 * Exposes a remote service that fetches a repository document by id, submits its content and
 * attributes to a document submitter against a cached resource server node, and returns the
 * resulting properties and links renamed through cached server property maps. Two Hashtables act
 * as caches: nodes keyed by guid, and per-node tables of property maps keyed by property id.
 * asyncInitialize fills both caches and then sets the ready flag, and updateCache keeps them
 * current from directory events delivered to process(IEvent). Cache mutators and the node lookup
 * are synchronized on the instance, while process(String...) opens and closes its own session and
 * local content file on each call.
 */
package com.seldevia.cps.imp;

import com.seldevia.bi.bss.defs.BssRes;
import com.seldevia.bi.bss.defs.EventFilter;
import com.seldevia.bi.bss.defs.IBiSession;
import com.seldevia.bi.bss.defs.IEvent;
import com.seldevia.bi.bss.defs.IEventListener;
import com.seldevia.bi.bss.defs.IRdServiceEvent;
import com.seldevia.bi.bss.defs.IResourceInputEntry;
import com.seldevia.bi.bss.defs.IResourceProperty;
import com.seldevia.bi.bss.defs.IResourcePropertySet;
import com.seldevia.bi.bss.defs.IResourceServerNode;
import com.seldevia.bi.bss.defs.IServerPropertyMap;
import com.seldevia.bi.bss.defs.ITaggingResultEntry;
import com.seldevia.bi.bss.defs.ITaggingResults;
import com.seldevia.bi.bss.defs.RdServiceException;
import com.seldevia.bi.bss.defs.UnrecoverableEngineError;
import com.seldevia.bi.comp.core.MsgLog;
import com.seldevia.bi.comp.core.ObjectBroker;
import com.seldevia.bi.comp.core.ObjectBrokerException;
import com.seldevia.bi.comp.core.RemoteService;
import com.seldevia.bi.ris.api.DocSubmitter;
import com.seldevia.bi.ris.defs.EmptyDocException;
import com.seldevia.bi.ris.defs.GeneralRisException;
import com.seldevia.bi.ris.defs.IResourceInputEntryWrapper;
import com.seldevia.bi.ris.textextractors.UnknownFormatException;
import com.seldevia.bi.services.common.ValidSession;
import com.seldevia.bi.services.coordination.EventCoordinator;
import com.seldevia.bi.services.resourcedir.IResourceServerMgr;
import com.seldevia.bi.services.resourcedir.IResourceServerNodeMgr;
import com.seldevia.bi.services.resourcedir.IServerPropertyMapMgr;
import com.seldevia.bi.services.resourcedir.RdService;
import com.seldevia.bi.util.core.BisError;
import com.seldevia.bi.util.core.GeneralError;
import com.seldevia.bi.util.core.PropertyList;
import com.seldevia.bi.util.core.RtiStringVectorImp;
import com.seldevia.cps.defs.CpsException;
import com.seldevia.cps.defs.CpsRes;
import com.seldevia.cps.defs.ISmartTagger;
import com.seldevia.cps.defs.ISmartTaggingResults;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfLoginInfo;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registered with the object broker on construction and unregistered in deinitialize; remote calls
 * reach it through SmartTagger_Skel, which casts the remote object to this class.
 */
public final class SmartTagger extends RemoteService 
    implements ISmartTagger,  IEventListener
{
    //
    // Local data members.
    //
    private static final String kComponentLabel;
    /**
     * Name under which each instance registers with the object broker and later unregisters.
     */
    private static final String kRemObjectName;  
    private static final int kResourceServerMaxSize = 101;
    private static final int kResourceServerNodeMaxSize = 101;
    private static final int kResourcePropertyDefMaxSize = 101;
    private IDfClient mDfClient;
    private DocSubmitter mDocSubmitter;
    /**
     * Set only at the end of asyncInitialize, after both caches load; it stays false if loading
     * throws.
     */
    private boolean mfReadyToProcess = false;  
    /**
     * Session passed to RdService when the directory managers are opened in asyncInitialize.
     */
    private IBiSession mValidSession = new ValidSession();
    private IResourceServerMgr mResourceServerMgr;
    private IResourceServerNodeMgr mResourceServerNodeMgr;
    private IServerPropertyMapMgr mServerPropertyMapMgr;
    /**
     * Maps a node guid string to a private copy of the node. process looks nodes up by the
     * caller's key against these guids, while deletions find them by numeric id.
     */
    private Hashtable mResourceServerNodes = new Hashtable(kResourceServerNodeMaxSize);
    // propertiesMap = <resource server node id, <property id, property mapping object>>
    private Hashtable mPropertiesMap = new Hashtable(kResourcePropertyDefMaxSize);

    //
    // Constructors.
    //
    public SmartTagger()    
    {
        // Runs after the static block, so the label and the remote name are already set here.
        super(kComponentLabel, 110000);

        try {
            // A registration failure is fatal: it surfaces as UnrecoverableEngineError and the
            // object is not constructed.
            ObjectBroker.access().register(kRemObjectName, this);
        }
        catch(ObjectBrokerException e) {
            throw new UnrecoverableEngineError(e);
        }
    }
    
    //
    // public methods
    //
    public ISmartTaggingResults process(
        String docbase,
        String guid,
        String key,
        String userName,
        String password)
        throws CpsException, RemoteException
    {
        // Declared outside the try so the finally block can delete the local content file and
        // close the session on every exit path, including failures.
        IDfSession session = null;
        String pathName = null;
    
        try {
            checkIsReady();

            // The node is looked up before connecting, so an unknown key fails with
            // kiCouldnotFindResourceServerNode without opening a session.
            IResourceServerNode node = findResourceServerNode(key);
            session = connectToDocbase(docbase, userName, password);
            // guid is the repository object id; a bad id or a missing object surfaces as
            // DfException and is rethrown with kiCouldnotProcessDocument.
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(guid));
            // The local copy of the content lives at this path until the finally block deletes it.
            pathName = getFile(doc);
            PropertyList attrList = getAttributes(doc);
        
        	// process document and translate results into external format
            IResourceInputEntryWrapper entryWrapper = 
                mDocSubmitter.makeResourceEntry(
                    pathName, node.getId(), 0, attrList);
            ISmartTaggingResults results = translateResults(node, entryWrapper);
            // Discarded only after translation, because translateResults reads the entry's
            // properties and tagging results.
            mDocSubmitter.discardCatalogEntry(entryWrapper.getEntry());

            return results;
        }
        catch(DfException e) {
            throw new CpsException(e, CpsException.kiCouldnotProcessDocument);
        }
	    catch(EmptyDocException e) {
	        throw new CpsException(e, CpsException.kiCouldnotProcessDocument);
        }
        catch (GeneralRisException e) {
            throw new CpsException(e, CpsException.kiCouldnotProcessDocument);
        }
        catch(CpsException e) {
            // Already in the external form, so it is rethrown unchanged rather than wrapped again.
            throw e;
        }
        catch(UnknownFormatException e) {
	        throw new CpsException(e, CpsException.kiCouldnotProcessDocument);
        }
        finally {
            // delete the file that was created from the content
            if (pathName != null) {
                // Removes the local copy whether processing succeeded or failed.
                File destFile = new File(pathName);
                destFile.delete();
            }
            try {
                if(session != null) {
                    session.disconnect();
                }
            }
            catch(DfException e) {
                // A disconnect failure is reported as CpsException with no specific code.
                throw new CpsException(e);
            }
        }
    }
    
    /**
     * Returns true if the component is ready to accept events.
     */
    public boolean isReadyToProcess()
    {
        return mfReadyToProcess;
    }
    
    /**
     * Implementation of IEventListener interface.
     */
    public void process(IEvent event)
    {
        // Only the two event types in the filter registered by asyncInitialize are accepted: 4005
        // is handled as node changes and 4010 as property map changes in updateCache. Any other
        // type throws GeneralError.
        if ((event.type() == 4005) ||
            (event.type() == 4010)) {
            updateCache(event);                
    	}
        else {
		    throw new GeneralError(new StringBuffer("Unexpected event: ").append(
		        event).toString());
	    }
    }

    //
    // protected methods
    //
    protected void syncInitialize()
    {
        try {
            // Both must be set before process is called; a client creation failure ends
            // initialization with a GeneralError carrying only the localized message.
            mDfClient = DfClient.getLocalClient();
            mDocSubmitter = new DocSubmitter();
        }
        catch (DfException e) {
            throw new GeneralError(CpsRes.getString("CPS.Error.CouldnotCreateDfcClient"));
        }
    }

    protected void asyncInitialize()
    {
        try {
            EventFilter filter = new EventFilter();

            // Subscribes to the same two event types that process(IEvent) accepts. Registration
            // happens before the caches load, so directory changes made during loading still reach
            // updateCache.
            filter.includeEventType(4005);
            filter.includeEventType(4010);

            EventCoordinator.access().registerListener(this, filter);

            // open the resource directory managers
            mResourceServerMgr = RdService.access(mValidSession).newResourceServerMgr();
            // Each manager is opened from a fresh RdService access with the stored session; the
            // node and map managers are used by the loaders and by updateCache.
            mResourceServerNodeMgr = RdService.access(mValidSession).newResourceServerNodeMgr();
            mServerPropertyMapMgr = RdService.access(mValidSession).newServerPropertyMapMgr();
            // Readiness is flagged only after both caches are filled; an exception here leaves
            // mfReadyToProcess false.
            loadResourceServers();
            mfReadyToProcess = true;
        }
        catch (CpsException e) {
            throw new GeneralError(e);
        }
        catch (RemoteException e)	{
            throw new GeneralError(e);
        }
    }

    protected void recovery()
    {
    	// nothing to do
    }

    protected void deinitialize()
    {
    	// Stops event delivery before the object is removed from the broker.
    	EventCoordinator.access().unRegisterListener(this);
        unregister();
    }

    //
    // private methods
    //
    private void unregister()
    {
        try {
        	ObjectBroker.access().unRegister(kRemObjectName, this);
        }
        catch(ObjectBrokerException e) {
    	    throw new GeneralError(e);
        }
    }

    private IDfSession connectToDocbase(
        String docbase,
        String userName,
        String password)
        throws CpsException
    {
        try {
            // Each call builds new credentials and a new session, which the caller must
            // disconnect.
            IDfLoginInfo login = new DfLoginInfo();
            login.setUser(userName);
            login.setPassword(password);
            return mDfClient.newSession(docbase, login);
        }
        catch (DfException e) {
            throw new CpsException(e, CpsException.kiCouldnotConnectToDocbase);
        }
    }
   
    private String getFile(IDfSysObject doc) 
        throws CpsException
    {
        try {
		    return doc.getFile(null);
        }
        catch (DfException e) {
            throw new CpsException(e, CpsException.kiCouldnotGetDocument);
        }
    }	

    
    private PropertyList getAttributes(IDfSysObject doc) 
        throws CpsException
    {
        // Every attribute of the object is copied as a string, keyed by attribute name.
        PropertyList attrList = new PropertyList();
        int count = 0;
        IDfAttr attr = null;

        try {
            String strValue = null;
		    Enumeration attrs = doc.enumAttrs();

            while (attrs.hasMoreElements()) {
				attr = (IDfAttr) attrs.nextElement();
				String attrName = attr.getName();
				int type = attr.getDataType();

				// repeating
                if (attr.isRepeating()) {
					// A repeating attribute contributes one put per value, in index order, under
					// the same name; a value count of zero adds nothing.
					count = doc.getValueCount(attrName);

					for (int i = 0; i < count; i++) {
						strValue = doc.getRepeatingString(attrName, i);
						attrList.put(attrName, strValue);
					}
                }
				else {
					strValue = doc.getString(attrName);
					attrList.put(attrName, strValue);
                }
			}

            return attrList;
        }
        catch (DfException e) {
            // Rethrown as a generic CpsException with no specific code.
            throw new CpsException(e);
        }
    }
    
    private synchronized IResourceServerNode findResourceServerNode(
        String key)
        throws CpsException
    {
        // key must equal a cached node's guid; a miss throws kiCouldnotFindResourceServerNode
        // naming the key and the component.
        IResourceServerNode node = (IResourceServerNode)mResourceServerNodes.get(key);
        if (node == null)
            throw new CpsException(CpsRes.getString(
                "CPS.Error.CouldntFindResServerNode", key, kComponentLabel), 
                CpsException.kiCouldnotFindResourceServerNode);

        return node;
    }

    private ISmartTaggingResults translateResults(
        IResourceServerNode node,
        IResourceInputEntryWrapper inputEntryWrapper)
        throws CpsException
    {
        // An action of 0 from the submitter is rejected as a document that needs no processing,
        // before any results are built.
        if (inputEntryWrapper.getAction() == 0) {
        	throw new CpsException(
                CpsRes.getString("CPS.Error.DocumentDoesNotNeedProcessing"), 
                CpsException.kiDocumentDoesNotNeedProcessing);
        }
    
        SmartTaggingResults results = new SmartTaggingResults();	    
        // The lists returned by results are filled in place below, so adding to them populates the
        // returned results.
        DocumentProperties documentProperties = (DocumentProperties) results.properties();
        DocumentLinks documentLinks = (DocumentLinks)results.links();
    
    	// get property map entries for the resource server
        Integer keyNodeId = new Integer(node.getId());
    	// A node with no property maps yields empty results rather than an error.
    	Hashtable propertyMaps =
            (Hashtable)mPropertiesMap.get(keyNodeId);
    	// attribute mapping not defined
    	if (propertyMaps == null) {
    		return results;
        }
    
        // properties
    	IResourceInputEntry entry = inputEntryWrapper.getEntry();
    	IResourcePropertySet propSet = entry.properties();
        IResourceProperty resourceProp = propSet.first(); 
        Object value = null;
        int dateFormat = 0;	
        while (resourceProp != null) {
    		// get property map
        	Integer propertyId = new Integer(resourceProp.getPropDefId());
        	// Only properties whose definition id has a map are reported, renamed to the map's
        	// external name; all others are dropped.
        	IServerPropertyMap propertyMap = (IServerPropertyMap)propertyMaps.get(propertyId);
            
            if (propertyMap != null) {
                // Example: if the style has kiStyleMultiValued set among other bits, the mask is
                // nonzero and fMultiValued is 1; without that bit it is 0.
                int fMultiValued = ((resourceProp.getStyle() & IResourceProperty.kiStyleMultiValued) != 0) ? 1 : 0;
            
    	        // translate string type
        	    if (resourceProp.getType() == 0) {
        			// Type 0 is carried as the string value; every other type is carried as the
        			// int value.
        			value = new DocumentProperty(fMultiValued, 
                        propertyMap.getExternalPropertyName(), resourceProp.getStrValue());
                }
        	    else {
        			 value = new DocumentProperty(fMultiValued, 
                         propertyMap.getExternalPropertyName(), resourceProp.getIntValue());            
                }

        		documentProperties.add((DocumentProperty)value);
            }
    
            // next() advances the set's own cursor, and the loop ends when it returns null.
            resourceProp = propSet.next();
        }
    
        // document links
        ITaggingResults taggingResults = entry.taggingResults();
        ITaggingResultEntry taggingEntry = taggingResults.first();
        while (taggingEntry != null) {
        	Integer taggingId = new Integer(taggingEntry.id());
        	// Tagging result ids are looked up in the same per-node table as property ids; each
        	// match adds a link named by the map's external property name.
        	IServerPropertyMap result = (IServerPropertyMap)propertyMaps.get(taggingId);
            
            if (result != null) {
    	        DocumentLink link = new DocumentLink(result.getExternalPropertyName());
    	        documentLinks.add(link);
            }
    
            taggingEntry = taggingResults.next();
        }
    
        return results;
    }
    
    private void loadResourceServers()
        throws CpsException
    {
        try {
            // cache all resource server nodes
    	    IResourceServerNode resourceServerNode = null;
            // One entity is reused as the cursor for first/next. addResourceServerNode stores a
            // copy, since storing this object would leave every cache entry as the same instance.
            resourceServerNode = mResourceServerNodeMgr.newEntity();
            boolean fFound = mResourceServerNodeMgr.first(resourceServerNode);
            while (fFound) {
                addResourceServerNode(resourceServerNode);
                fFound = mResourceServerNodeMgr.next(resourceServerNode);
            }
            mResourceServerNodeMgr.flush();             

            // cache all server property maps
    	    IServerPropertyMap propertyMap = null;
            // The map cache is keyed by the node id stored in each map, so maps load independently
            // of whether their node is cached.
            propertyMap = mServerPropertyMapMgr.newEntity();
            fFound = mServerPropertyMapMgr.first(propertyMap);
            while (fFound) {
                addServerPropertyMap(propertyMap);
                fFound = mServerPropertyMapMgr.next(propertyMap);
            }            
            mServerPropertyMapMgr.flush();
        }
        catch (RdServiceException e) {            
            // Only the exception's message is kept; the RdServiceException itself is not attached.
            throw new CpsException(e.message());
        }
        catch (RemoteException e) {
            throw new CpsException(e);
        }
    }

    private synchronized void updateCache(IEvent event)
    {
    	try {
    		// A missing action or element list throws GeneralError before any cache change.
    		String action = (String)event.getFirst(IRdServiceEvent.kstrActionTag);
    		RtiStringVectorImp elementIds = (RtiStringVectorImp)
                event.get(IRdServiceEvent.kstrElementTag);
    		RtiStringVectorImp secondElementIds= (RtiStringVectorImp)
                event.get(IRdServiceEvent.kstrSecondElemTag);
			
    		if ((action == null) || (elementIds == null)) {
				throw new GeneralError(BssRes.getString("General.Error.InvalidEventFormat",
				    event.toString(), kComponentLabel));
            }
            
			// Each element id is processed in turn; a non-numeric id throws NumberFormatException
			// from the Integer constructor.
			String elementId = (String)elementIds.first();
			boolean fFirst = true;
			
			while (elementId != null) { 
				int id = (new Integer(elementId)).intValue();
				// Node events: delete removes the node, update removes it and then reloads it by
				// id, and any other action only reloads it. A node the directory no longer has is
				// simply left out.
				if (event.type() == 4005) {
					if (action.equals(IRdServiceEvent.kstrActionDelete)) {
						deleteResourceServerNode(id);
					}
					else {
                        if (action.equals(IRdServiceEvent.kstrActionUpdate)) {
                            deleteResourceServerNode(id);
                        }

                        // update the cache			
                        IResourceServerNode server = 
                            mResourceServerNodeMgr.newEntity();
						
                        if (mResourceServerNodeMgr.findById(server, id)) {
                            addResourceServerNode(server);
    					}
					}
				}
                else if (event.type() == 4010) {
					// For map events, the n-th element id is a property id paired with the n-th
					// second element id, a node id. Example: elements [7, 9] and second elements
					// [3, 3] give pairs (7, 3) and (9, 3), so two maps of node 3 are refreshed.
					String secondElemId = (fFirst) ?			
                        (String)secondElementIds.first() : 
                        (String)secondElementIds.next();
					fFirst = false;
					
					int secondId = (new Integer(secondElemId)).intValue();
					
					if (action.equals(IRdServiceEvent.kstrActionDelete)) {
						deleteServerPropertyMap(id, secondId);
					}
					else {
                        if (action.equals(IRdServiceEvent.kstrActionUpdate)) {
                            deleteServerPropertyMap(id, secondId);
                        }

						// update the cache			
						IServerPropertyMap propertyMap = null;
						propertyMap = mServerPropertyMapMgr.newEntity();
                        // Filters are reset first so conditions from an earlier query do not
                        // narrow this one; the query then matches the map for this property and
                        // node.
                        mServerPropertyMapMgr.resetFilters();
                        mServerPropertyMapMgr.filterByPropertyId(id);
						mServerPropertyMapMgr.filterByResourceServerNodeId(secondId);
                        
                        // The manager is flushed on both branches; when a map is found, this
                        // happens before the map is cached.
                        if (mServerPropertyMapMgr.first(propertyMap)) {
							//commit the transaction before updating the cache
                            mServerPropertyMapMgr.flush();
							addServerPropertyMap(propertyMap);
                        }
						else{
                            mServerPropertyMapMgr.flush();
                        }
					}
				}
                else {
					// Unreachable for the two handled types; any other type throws GeneralError.
					throw new GeneralError(BssRes.getString(
                        "General.Error.UnexpectedEvent",
					 event.toString(), kComponentLabel));
                }
				elementId = (String)elementIds.next();
			}
        }
        catch (RdServiceException e) {
		    // Directory errors are logged and swallowed, and ids after the failing one are not
		    // processed.
		    MsgLog.access().errorMessage(kComponentLabel, null, e);
        }
		catch (RemoteException e)	{
		    MsgLog.access().errorMessage(kComponentLabel, null, e);
		    // Remote failures are logged and then rethrown as GeneralError tagged with
		    // kiRtiRemoteException.
		    GeneralError err = new GeneralError(e);
		    err.code(BisError.kiRtiRemoteException);
		    throw err;
		}
    }
    
    private synchronized void addResourceServerNode(
        IResourceServerNode node)
        throws RemoteException
    {
        // Stores a copy made with assign, keyed by guid; a node with the same guid replaces the
        // earlier entry.
        IResourceServerNode resourceServerNode = mResourceServerNodeMgr.newEntity();
		resourceServerNode.assign(node);
		mResourceServerNodes.put(resourceServerNode.getGuid(), resourceServerNode);
    }
    
    private synchronized void deleteResourceServerNode(int id)
    {
    	// Linear scan by numeric id, since the table is keyed by guid; only the first matching
    	// node is removed.
    	Enumeration nodes = mResourceServerNodes.elements();
        while (nodes.hasMoreElements()) {
			IResourceServerNode nextNode = (IResourceServerNode)nodes.nextElement();
            if (nextNode.getId() == id) {
			    mResourceServerNodes.remove(nextNode.getGuid());
                break;
            }
        }
    }
    
    private synchronized void addServerPropertyMap(IServerPropertyMap map)
        throws RemoteException
    {
        // Stores a copy of the map. The outer table is keyed by node id and the inner table by
        // property id, and the inner table is created on first use. A second map with the same
        // pair replaces the first.
        IServerPropertyMap propertyMap = mServerPropertyMapMgr.newEntity();
        propertyMap.assign(map);
        Integer keyNodeId = new Integer(propertyMap.getResourceServerNodeId());
        
        // find the property map entry for server property map
        Hashtable propertyMapEntries = (Hashtable)mPropertiesMap.get(keyNodeId);
        
        // create server property entry
        if (propertyMapEntries == null) {
    		propertyMapEntries = new Hashtable(kResourcePropertyDefMaxSize);
            
            // put the new entry to the properties map
            mPropertiesMap.put(keyNodeId, propertyMapEntries);
        }
		
        propertyMapEntries.put(new Integer(propertyMap.getPropertyId()), propertyMap);
    }
    
    private synchronized void deleteServerPropertyMap(int id, int secondId)
    {
        // secondId is the node id and id is the property id, matching the pairing in updateCache;
        // a node with no maps makes this a no-op.
        Integer secondKeyId = new Integer(secondId);
        Hashtable propertyMaps = (Hashtable)mPropertiesMap.get(secondKeyId);            
    	
    	if (propertyMaps != null) {
            // propertyId
            Integer propertyId = new Integer(id);
    		propertyMaps.remove(propertyId);
        }
    }
    
    //
    // Static initialization
    //
    static
    {
    	// Runs when the class loads, before any constructor, so the label and the remote name are
    	// set before registration runs.
    	kComponentLabel = CpsRes.getString("CPS.SmartTagger.Label");
        kRemObjectName = CpsRes.getString("CPS.SmartTagger.RmiName");
    }
}
