package com.seldevia.cis.service.internal.command;

import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.imp.SnapshotExporter;
import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The taxonomy snapshots of the CIS server: the taxonomy as TEF XML (SnapshotExporter), one file a taxonomy and
 * mode, <synchronization dir>/<production|test>/<taxonomy id>.xml.
 */
class TaxonomySnapshots
{
    private static final String ENCODING = "ISO-8859-1";

    private final File m_directory;

    TaxonomySnapshots(File directory)
    {
        m_directory = directory;
    }

    File getFile(String taxonomyId, CommandExecutionMode mode)
    {
        // The folder is the lower-cased mode name, so mode TEST gives
        // <directory>/test/<taxonomyId>.xml.
        return new File(new File(m_directory, mode.name().toLowerCase()), taxonomyId + ".xml");
    }

    /**
     * Writes the snapshot of the taxonomy for the mode, replacing the earlier one.
     *
     * @return the warnings of the export
     */
    List<String> write(IDfSession session, String taxonomyId, CommandExecutionMode mode) throws Exception
    {
        IDfId id = new DfId(taxonomyId);
        // The check runs before any file is touched, so an id that is not a taxonomy leaves the
        // earlier snapshot in place.
        if (!(session.getObject(id) instanceof ITaxonomy))
            throw new IllegalArgumentException(taxonomyId + " is not a taxonomy");
        File file = getFile(taxonomyId, mode);
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException("Cannot create " + folder);
        // The export goes to a sibling .tmp file and is then moved over the snapshot. A failed
        // export never replaces the earlier snapshot, and the move stays inside one folder.
        File temporary = new File(folder, file.getName() + ".tmp");
        List<String> warnings;
        try
        {
            warnings = new SnapshotExporter().exportTaxonomy(
                    new OutputStreamWriter(new FileOutputStream(temporary), ENCODING), id, session);
            Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        finally
        {
            // After a successful move the temporary file is gone, so this only removes what a
            // failed export left behind.
            Files.deleteIfExists(temporary.toPath());
        }
        for (String warning : warnings)
            Logger.logWarn(this, "Snapshot of taxonomy " + taxonomyId + ": " + warning);
        Logger.logInfo(this, "Snapshot of taxonomy " + taxonomyId + " written to " + file);
        return warnings;
    }

    /**
     * Removes the snapshots of the taxonomy (every mode).
     */
    void delete(String taxonomyId)
    {
        for (CommandExecutionMode mode : CommandExecutionMode.values())
        {
            File file = getFile(taxonomyId, mode);
            // A missing file is not an error. A failed delete is logged rather than thrown, so the
            // other modes are still tried.
            if (file.isFile() && !file.delete())
                Logger.logError(this, "Cannot delete " + file);
        }
    }
}
