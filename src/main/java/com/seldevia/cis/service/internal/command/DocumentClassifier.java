/*
 * Decides which categories a repository document belongs to, and how strongly, without writing
 * anything back. classify loads the document, splits its content into folded words, gathers the
 * categories under each taxonomy in scope and builds one CategoryModel per category. Each keyword
 * element is matched against those words once, when its model is built. Category elements instead
 * depend on which other categories are on target, so classify re-scores all models in passes until
 * the on-target set stops changing, then reports each category whose strength is on-target or
 * candidate. The word list and the per-class target attribute cache are instance state shared by
 * classify and the models, so the words must be read before any model is built.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.IQualifier;
import com.seldevia.cis.service.command.ClassifyDocumentCommand.AssignmentStrength;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.cis.shared.util.TextStripper;
import com.seldevia.cis.shared.validation.QualifierValidationHelper;
import com.seldevia.cis.shared.validation.QualifierValidationHelper.Operation;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfAttr;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Scores a document against the categories in scope (the taxonomies of a document set's last run, or every online
 * taxonomy) by the classification rule: evidence sets of keyword and category elements, qualifiers on the document's
 * attributes, on-target and candidate thresholds. It reads only; nothing is written to the repository.
 */
public class DocumentClassifier
{
    /** The class's target attribute when the class does not name one (CiService.createCategoryClass). */
    private static final String DEFAULT_TARGET_ATTRIBUTE = "keywords";

    /**
     * Sentinel confidence of an exclude element; getRelevance compares against it, so a matched
     * exclude element zeroes the whole category rather than just lowering one set's score.
     */
    private static final int EXCLUDE_CONFIDENCE = -100;

    private final IDfSession m_session;
    /**
     * Cache of target attribute per class id, filled by getTargetAttribute; it lives as long as
     * the classifier, so each class object is fetched once across all classify calls.
     */
    private final Map<String, String> m_targetAttributes = new HashMap<String, String>();
    /**
     * Folded words of the document being classified; classify sets it before building any
     * CategoryModel, whose constructor matches keywords against it, and the next classify call
     * replaces it.
     */
    private List<String> m_words;

    public DocumentClassifier(IDfSession session)
    {
        m_session = session;
    }

    /**
     * Classifies a document.
     *
     * @param docId the document's r_object_id
     * @param docSetId the document set, or null for every online taxonomy
     * @return one result per on-target or candidate category
     */
    public List<CategoryAssignmentResult> classify(String docId, String docSetId) throws DfException
    {
        IDfSysObject document = (IDfSysObject) m_session.getObject(new DfId(docId));
        // Must come before the models are built below, since each CategoryModel constructor reads
        // m_words.
        m_words = words(readText(document));

        Map<String, CategoryModel> models = new LinkedHashMap<String, CategoryModel>();
        for (String taxonomyId : getTaxonomyIds(docSetId))
        {
            // descend takes categories in every subfolder of the taxonomy, not only its top level.
            for (String categoryId : query("select r_object_id from dm_category where folder(ID('" + taxonomyId + "'), descend)"))
            {
                // A category reached through two taxonomies is modeled once; the LinkedHashMap
                // keeps discovery order, which is also the order of the results.
                if (!models.containsKey(categoryId))
                {
                    models.put(categoryId, new CategoryModel((ICategory) m_session.getObject(new DfId(categoryId)), document));
                }
            }
        }

        // A category element depends on other categories being on target: repeat until the on-target set is stable
        Set<String> onTarget = new HashSet<String>();
        // Pass one starts from an empty on-target set, so only keyword evidence counts; each later
        // pass lets category elements see the previous pass's on-target categories. The bound of
        // models.size() + 1 passes ends the loop even if the set never settles.
        for (int pass = 0; pass <= models.size(); pass++)
        {
            Set<String> next = new HashSet<String>();
            for (CategoryModel model : models.values())
            {
                if (model.getStrength(onTarget, models) == AssignmentStrength.ON_TARGET_ASSIGN)
                {
                    next.add(model.m_id);
                }
            }
            // Another pass would give the same set, so the strengths computed from it are final.
            if (next.equals(onTarget))
            {
                break;
            }
            onTarget = next;
        }

        List<CategoryAssignmentResult> results = new ArrayList<CategoryAssignmentResult>();
        for (CategoryModel model : models.values())
        {
            // Strength and relevance are recomputed from the final on-target set, so category
            // elements naming on-target categories count here too.
            AssignmentStrength strength = model.getStrength(onTarget, models);
            if (strength != AssignmentStrength.NOT_ASSIGNED)
            {
                results.add(new CategoryAssignmentResult(model.m_name, model.m_id, model.getRelevance(onTarget, models),
                        strength, model.m_targetAttribute));
            }
        }
        Logger.logDebug(this, "Document " + docId + ": " + results.size() + " of " + models.size() + " categories assigned");
        return results;
    }

    private List<String> getTaxonomyIds(String docSetId) throws DfException
    {
        List<String> taxonomyIds = new ArrayList<String>();
        // With a document set, scope is the taxonomies its last run recorded in the repeating
        // taxonomy_id attribute.
        if (docSetId != null)
        {
            IDfPersistentObject docSet = m_session.getObject(new DfId(docSetId));
            IDfPersistentObject run = m_session.getObject(docSet.getId("last_run_id"));
            for (int i = 0; i < run.getValueCount("taxonomy_id"); i++)
            {
                taxonomyIds.add(run.getRepeatingId("taxonomy_id", i).getId());
            }
        }
        if (taxonomyIds.isEmpty())
        {
            // no document set, or a run that names no taxonomy (a production run): every online taxonomy
            for (String taxonomyId : query("select distinct r_object_id from dm_taxonomy"))
            {
                // Only taxonomies whose status is exactly online are kept.
                if ("online".equals(((ICategory) m_session.getObject(new DfId(taxonomyId))).getStatus()))
                {
                    taxonomyIds.add(taxonomyId);
                }
            }
        }
        return taxonomyIds;
    }

    /**
     * Runs a DQL query and returns its r_object_id column in row order, so the query must select
     * that column. The collection is closed in finally, which releases it even when reading a row
     * fails.
     */
    private List<String> query(String dql) throws DfException
    {
        List<String> ids = new ArrayList<String>();
        DfQuery query = new DfQuery();
        query.setDQL(dql);
        IDfCollection collection = query.execute(m_session, DfQuery.DF_EXEC_QUERY);
        try
        {
            while (collection.next())
            {
                ids.add(collection.getString("r_object_id"));
            }
        }
        finally
        {
            collection.close();
        }
        return ids;
    }

    /**
     * Resolves a category's target attribute through its class, caching by class id: a category
     * with a null class id, or a class whose target_attribute is empty, gets the default.
     */
    private String getTargetAttribute(ICategory category) throws DfException
    {
        String classId = category.getClassId().getId();
        String targetAttribute = m_targetAttributes.get(classId);
        if (targetAttribute == null)
        {
            targetAttribute = category.getClassId().isNull() ? ""
                    : m_session.getObject(category.getClassId()).getString("target_attribute");
            if (targetAttribute.length() == 0)
            {
                targetAttribute = DEFAULT_TARGET_ATTRIBUTE;
            }
            m_targetAttributes.put(classId, targetAttribute);
        }
        return targetAttribute;
    }

    /** The document's content as UTF-8 text; a document without content has no text. */
    private static String readText(IDfSysObject document) throws DfException
    {
        // Checked first so a document without content is never asked for its content stream; such
        // a document then matches no keyword.
        if (document.getInt("r_content_size") == 0)
        {
            return "";
        }
        ByteArrayInputStream content = document.getContent();
        return new String(content.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The words of a text, folded by TextStripper (case and accents). */
    static List<String> words(String text)
    {
        String folded = TextStripper.strip(text);
        List<String> words = new ArrayList<String>();
        int start = -1;
        // i runs one past the end so a word touching the end of the text is still added; each
        // maximal run of letters and digits becomes a word, so e-mail x7 gives e, mail and x7.
        for (int i = 0; i <= folded.length(); i++)
        {
            boolean letter = (i < folded.length()) && Character.isLetterOrDigit(folded.charAt(i));
            if (letter && start < 0)
            {
                start = i;
            }
            else if (!letter && start >= 0)
            {
                words.add(folded.substring(start, i));
                start = -1;
            }
        }
        return words;
    }

    /**
     * Whether the words of a keyword element occur in the document: in their order unless the element is random; a
     * stemmed word also matches the longer words that start with it.
     */
    static boolean matchesKeyword(List<String> text, String keyword, boolean stemmed, boolean exactOrder)
    {
        List<String> keywordWords = words(keyword);
        if (keywordWords.isEmpty())
        {
            // A keyword with no letters or digits never matches, rather than matching every
            // document.
            return false;
        }
        if (exactOrder)
        {
            // Slides a window of the keyword's length over the text and needs every keyword word
            // to match consecutively; for the stemmed keyword credit card and text the, credit,
            // cards, the window at start 1 matches because cards starts with card.
            for (int start = 0; start + keywordWords.size() <= text.size(); start++)
            {
                int i = 0;
                while (i < keywordWords.size() && matchesWord(text.get(start + i), keywordWords.get(i), stemmed))
                {
                    i++;
                }
                if (i == keywordWords.size())
                {
                    return true;
                }
            }
            return false;
        }
        // Random order: each keyword word only needs to match some text word anywhere, and one
        // text word can satisfy several keyword words.
        for (String keywordWord : keywordWords)
        {
            boolean found = false;
            for (String word : text)
            {
                if (matchesWord(word, keywordWord, stemmed))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesWord(String word, String keywordWord, boolean stemmed)
    {
        // Stemming is a plain prefix test on folded words, so card also matches cardinal.
        return stemmed ? word.startsWith(keywordWord) : word.equals(keywordWord);
    }

    /** The numeric confidence of a confidence word, as ConfigurationMgr.strToNumConfidence maps it. */
    static int toNumConfidence(String confidence)
    {
        if ("medium".equals(confidence))
        {
            return 50;
        }
        if ("low".equals(confidence))
        {
            return 15;
        }
        if ("supporting".equals(confidence))
        {
            return 0;
        }
        if ("exclude".equals(confidence))
        {
            return EXCLUDE_CONFIDENCE;
        }
        // Any other word, including null, counts as 75, the highest value this method returns.
        return 75;
    }

    /**
     * Whether a qualifier (tag#op#value) holds on the document's attribute: for equal, contains, greater and less one
     * value must satisfy it, for not_equal and does_not_contain every value. A null value asks for an empty attribute.
     */
    static boolean holds(IQualifier qualifier, IDfSysObject document) throws DfException
    {
        String tag = qualifier.getTag();
        Operation operation = Operation.parseOperation(qualifier.getOperation());
        String value = qualifier.getValue();
        boolean negative = (operation == Operation.NOT_EQUAL) || (operation == Operation.DOES_NOT_CONTAIN);
        List<String> values = new ArrayList<String>();
        // An attribute the document lacks gives no values, as does one with a value count of zero.
        int attrIndex = document.hasAttr(tag) ? document.findAttrIndex(tag) : -1;
        // Time values are turned into text with the qualifier date format so they compare with the
        // qualifier's value; a null date becomes empty text.
        boolean time = (attrIndex >= 0) && (document.getAttr(attrIndex).getDataType() == IDfAttr.DM_TIME);
        for (int i = 0; attrIndex >= 0 && i < document.getValueCount(tag); i++)
        {
            if (time)
            {
                Date date = document.getRepeatingTime(tag, i).getDate();
                values.add(date == null ? "" : QualifierValidationHelper.formatDate(date));
            }
            else
            {
                values.add(document.getRepeatingString(tag, i));
            }
        }
        if (value == null)
        {
            // With no values at all, the attribute counts as empty.
            boolean empty = true;
            for (String attrValue : values)
            {
                empty &= attrValue.length() == 0;
            }
            // With a null value, equal holds only on an empty attribute, and every other operation
            // holds only on a non-empty one.
            return (operation == Operation.EQUAL) == empty;
        }
        // One value satisfying the comparison is enough; for not_equal and does_not_contain the
        // answer is inverted, so they hold only when no value is equal or contains the value. With
        // no values a positive operation fails and a negative one holds.
        boolean satisfied = false;
        for (String attrValue : values)
        {
            satisfied |= satisfies(operation, attrValue, value);
        }
        return satisfied != negative;
    }

    /** Compares one attribute value; not_equal and does_not_contain answer equal and contains. */
    private static boolean satisfies(Operation operation, String attrValue, String value)
    {
        if (operation == Operation.CONTAINS || operation == Operation.DOES_NOT_CONTAIN)
        {
            // Compares folded text, so contains ignores case and accents just as keyword matching
            // does.
            return TextStripper.strip(attrValue).contains(TextStripper.strip(value));
        }
        int comparison;
        try
        {
            // Both sides are compared as numbers when both parse, so 10 is greater than 9 even
            // though as text it would sort first.
            comparison = Double.compare(QualifierValidationHelper.parseNumber(attrValue), QualifierValidationHelper.parseNumber(value));
        }
        catch (ParseException notNumbers)
        {
            // dates are in the qualifier's yyyy-MM-dd form, which orders as text
            comparison = TextStripper.strip(attrValue).compareTo(TextStripper.strip(value));
        }
        switch (operation)
        {
            case EQUAL:
            case NOT_EQUAL:
                return comparison == 0;
            case GREATER:
                return comparison > 0;
            case GREATER_EQUAL:
                return comparison >= 0;
            case LESS:
                return comparison < 0;
            case LESS_EQUAL:
                return comparison <= 0;
            default:
                // An operation outside these comparison cases never holds.
                return false;
        }
    }

    /**
     * A category in scope: its definition with the keyword elements already matched against the document.
     */
    private class CategoryModel
    {
        private final String m_id;
        private final String m_name;
        private final String m_parentId;
        private final String m_targetAttribute;
        private final int m_onTargetThreshold;
        private final int m_candidateThreshold;
        /**
         * Qualifiers depend only on the document, so they are evaluated once here rather than on
         * each pass.
         */
        private final boolean m_qualified;
        /**
         * One list per evidence set, in definition order; a set's score is the sum of its matched
         * elements.
         */
        private final List<List<Evidence>> m_sets = new ArrayList<List<Evidence>>();

        CategoryModel(ICategory category, IDfSysObject document) throws DfException
        {
            m_id = category.getObjectId().getId();
            m_name = category.getObjectName();
            m_parentId = (category.getFolderIdCount() > 0) ? category.getFolderId(0).getId() : "";
            m_targetAttribute = getTargetAttribute(category);
            ICategoryDefinition definition = category.getDefinition();
            m_onTargetThreshold = definition.getOnTargetThreshold();
            m_candidateThreshold = definition.getCandidateThreshold();
            m_qualified = isQualified(definition, document);
            for (Object set : definition.getEvidenceSets())
            {
                List<Evidence> elements = new ArrayList<Evidence>();
                for (Object item : ((IEvidenceSet) set).getEvidence())
                {
                    IEvidenceElement element = (IEvidenceElement) item;
                    int confidence = toNumConfidence(element.getConfidence());
                    if ("category".equals(element.getType()))
                    {
                        // Category elements cannot be decided yet; they keep the named value and
                        // are resolved against the on-target set each time the category is scored.
                        elements.add(new Evidence(confidence, false, element.getValue()));
                    }
                    else
                    {
                        // @implied uses the category's own name as the keyword.
                        String keyword = "@implied".equals(element.getValue()) ? m_name : element.getValue();
                        boolean matched = matchesKeyword(m_words, keyword, element.isKeywordStemmed(),
                                element.isKeywordPhraseOrderExact());
                        elements.add(new Evidence(confidence, matched, null));
                    }
                }
                m_sets.add(elements);
            }
        }

        private boolean isQualified(ICategoryDefinition definition, IDfSysObject document) throws DfException
        {
            Vector qualifiers;
            try
            {
                // Reading or parsing the qualifiers can fail; such a category is treated as
                // unqualified and so is never assigned.
                qualifiers = definition.getQualifiers().getQualifiers();
            }
            catch (Exception invalid)
            {
                Logger.logWarn(this, "Category " + m_name + " (" + m_id + ") has an invalid qualifier: " + invalid.getMessage());
                return false;
            }
            // Every qualifier must hold; a category without qualifiers is qualified.
            for (Object qualifier : qualifiers)
            {
                if (!holds((IQualifier) qualifier, document))
                {
                    return false;
                }
            }
            return true;
        }

        /** Highest evidence set score within 0..100; 0 when an exclude element matched. */
        int getRelevance(Set<String> onTarget, Map<String, CategoryModel> models)
        {
            int relevance = 0;
            for (List<Evidence> set : m_sets)
            {
                int score = 0;
                for (Evidence element : set)
                {
                    // Keyword elements use the match stored at construction; category elements are
                    // looked up in the current on-target set.
                    boolean matched = (element.m_category == null) ? element.m_keywordMatched
                            : isOnTarget(element.m_category, onTarget, models);
                    if (matched && element.m_confidence == EXCLUDE_CONFIDENCE)
                    {
                        // A matched exclude element ends scoring at 0 for the category, even if an
                        // earlier set scored higher.
                        return 0;
                    }
                    score += matched ? element.m_confidence : 0;
                }
                // A set with a matched high (75) and medium (50) element scores 125; the best set
                // wins and the cap below turns it into 100. A supporting element adds 0.
                relevance = Math.max(relevance, score);
            }
            return Math.min(relevance, 100);
        }

        AssignmentStrength getStrength(Set<String> onTarget, Map<String, CategoryModel> models)
        {
            int relevance = getRelevance(onTarget, models);
            // Unqualified categories and those with no positive relevance are never assigned,
            // whatever the thresholds.
            if (!m_qualified || relevance <= 0)
            {
                return AssignmentStrength.NOT_ASSIGNED;
            }
            if (relevance >= m_onTargetThreshold)
            {
                return AssignmentStrength.ON_TARGET_ASSIGN;
            }
            // With on-target 60 and candidate 30, relevance 50 gives a candidate and 20 gives
            // nothing.
            return (relevance >= m_candidateThreshold) ? AssignmentStrength.CANDIDATE_ASSIGN : AssignmentStrength.NOT_ASSIGNED;
        }

        /** A category element: a category id, or @parent / @child of this category. */
        private boolean isOnTarget(String value, Set<String> onTarget, Map<String, CategoryModel> models)
        {
            if ("@parent".equals(value))
            {
                // Only in-scope category ids ever enter onTarget, so an empty parent id or a
                // parent that is not a category in scope never counts.
                return onTarget.contains(m_parentId);
            }
            if ("@child".equals(value))
            {
                // @child holds when any in-scope category whose first folder is this one is on
                // target.
                for (CategoryModel model : models.values())
                {
                    if (m_id.equals(model.m_parentId) && onTarget.contains(model.m_id))
                    {
                        return true;
                    }
                }
                return false;
            }
            return onTarget.contains(value);
        }
    }

    /**
     * An evidence element: its confidence, and either whether its keyword matched or the category it names.
     */
    private static class Evidence
    {
        private final int m_confidence;
        private final boolean m_keywordMatched;
        /**
         * Null for keyword elements; getRelevance tells the two kinds apart by this field.
         */
        private final String m_category;

        Evidence(int confidence, boolean keywordMatched, String category)
        {
            m_confidence = confidence;
            m_keywordMatched = keywordMatched;
            m_category = category;
        }
    }
}
