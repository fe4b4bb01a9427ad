package jaltenix.css.model.plan;

import jaltenix.css.core.util.BaselineFilename;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import org.apache.commons.lang3.tuple.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The data file of a plan: the zip plan.zip in the plan's folder of the artifact repository,
 * holding one entry &lt;MODULE&gt;-&lt;STEP&gt;.xml per loaded plan step.
 */
public class PlanZIP
{
    public static final String PLAN_ZIP_NAME = "plan.zip";


    private final File mZipFile;

    public PlanZIP(File pPlanFolder)
    {
        mZipFile = new File(pPlanFolder, PLAN_ZIP_NAME);
    }

    /**
     * The entry name of a step's data.
     */
    public static String getEntryName(String pModuleCode, String pStepCode)
    {
        return pModuleCode + "-" + pStepCode + BaselineFilename.EXTENSION;
    }

    /**
     * The names of the zip's entries (none while the plan has no data).
     */
    public List<String> list()
    {
        List<String> names = new ArrayList<>();
        if (!mZipFile.isFile())
        {
            return names;
        }
        try (ZipFile zip = new ZipFile(mZipFile))
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory())
                {
                    names.add(entry.getName());
                }
            }
        }
        catch (IOException e)
        {
            throw new FlexRuntimeException(e);
        }
        return names;
    }

    /**
     * The module and step codes of the step entries.
     */
    public List<Pair<String, String>> listModuleSteps()
    {
        List<Pair<String, String>> moduleSteps = new ArrayList<>();
        for (String name : list())
        {
            int dash = name.indexOf('-');
            if (name.endsWith(BaselineFilename.EXTENSION) && dash > 0)
            {
                moduleSteps.add(Pair.of(name.substring(0, dash), name.substring(dash + 1, name.length() - BaselineFilename.EXTENSION.length())));
            }
        }
        return moduleSteps;
    }

    /**
     * Extracts the entry pEntryName into pFolder; null when the zip has no such entry.
     */
    public File retrieve(String pEntryName, File pFolder)
    {
        if (!mZipFile.isFile())
        {
            return null;
        }
        try (ZipFile zip = new ZipFile(mZipFile))
        {
            ZipEntry entry = zip.getEntry(pEntryName);
            if (entry == null)
            {
                return null;
            }
            File target = new File(pFolder, new File(pEntryName).getName());
            try (InputStream in = zip.getInputStream(entry))
            {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return target;
        }
        catch (IOException e)
        {
            throw new FlexRuntimeException(e);
        }
    }

    /**
     * Stores pFile as entry pEntryName, replacing an entry of that name.
     */
    public void store(String pEntryName, File pFile) throws IOException
    {
        rewrite(mZipFile, pEntryName, pFile);
    }

    /**
     * Removes the entry pEntryName, if there is one.
     */
    public void remove(String pEntryName) throws IOException
    {
        if (mZipFile.isFile() && list().contains(pEntryName))
        {
            rewrite(mZipFile, pEntryName, null);
        }
    }

    /**
     * Writes the zip anew with its entries but pEntryName, then pFile under that name when given;
     * one rewrite at a time, whichever instance asks (each step load of a plan has its own).
     */
    private static synchronized void rewrite(File pZipFile, String pEntryName, File pFile) throws IOException
    {
        pZipFile.getParentFile().mkdirs();
        File newZip = new File(pZipFile.getParentFile(), PLAN_ZIP_NAME + ".new");
        try (OutputStream out = Files.newOutputStream(newZip.toPath()); ZipOutputStream zipOut = new ZipOutputStream(out))
        {
            if (pZipFile.isFile())
            {
                try (ZipFile zip = new ZipFile(pZipFile))
                {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements())
                    {
                        ZipEntry entry = entries.nextElement();
                        if (!entry.getName().equals(pEntryName))
                        {
                            zipOut.putNextEntry(new ZipEntry(entry.getName()));
                            try (InputStream in = zip.getInputStream(entry))
                            {
                                in.transferTo(zipOut);
                            }
                            zipOut.closeEntry();
                        }
                    }
                }
            }
            if (pFile != null)
            {
                zipOut.putNextEntry(new ZipEntry(pEntryName));
                Files.copy(pFile.toPath(), zipOut);
                zipOut.closeEntry();
            }
        }
        Files.move(newZip.toPath(), pZipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public String toString()
    {
        return mZipFile.getPath();
    }
}
