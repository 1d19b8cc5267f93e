/*
 * Holds a category definition in memory: a definition type that starts as "none", on-target and
 * candidate thresholds that start at the CD_DEF_ default constants, a qualifier set, and a Vector
 * of evidence sets. Getters return the held objects themselves and setters replace the references,
 * so changes made through a returned Vector or qualifier set change this definition.
 * newQualifierSet and newEvidenceSet only create fresh objects, which are not attached until they
 * are passed to setQualifiers or addEvidenceSet.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.fc.common.DfException;

public class CategoryDefinition implements ICategoryDefinition
{
   private String               mstrDefinitionType     = "none";
   private int                  miOnTargetThreshold    = CD_DEF_ON_TARGET_THRESHOLD;
   private int                  miCandidateThreshold   = CD_DEF_CANDIDATE_THRESHOLD;

   private IQualifierSet        mQualifiers            = new QualifierSet();
   /**
    * Keeps evidence sets in the order they were added and does not reject duplicates.
    */
   private java.util.Vector     mEvidenceSets          = new java.util.Vector();

   ///////////////////////////////////////////////////////////////////////////

   public String getDefinitionType()
   {
      return mstrDefinitionType;
   }

   public void setDefinitionType(String strDefinitionType)
   {
      mstrDefinitionType = strDefinitionType;
   }

   ///////////////////////////////////////////////////////////////////////////

   public int getOnTargetThreshold()
   {
      return miOnTargetThreshold;
   }

   public void setOnTargetThreshold(int iOnTargetThreshold)
   {
      miOnTargetThreshold = iOnTargetThreshold;
   }

   ///////////////////////////////////////////////////////////////////////////

   public int getCandidateThreshold()
   {
      return miCandidateThreshold;
   }

   public void setCandidateThreshold(int iCandidateThreshold)
   {
      miCandidateThreshold = iCandidateThreshold;
   }

   ///////////////////////////////////////////////////////////////////////////

   public java.util.Vector getEvidenceSets()
   {
      return mEvidenceSets;
   }

   public void setEvidenceSets(java.util.Vector vecEvidenceSets)
   {
      // Stores the given Vector itself; a null argument makes later addEvidenceSet and
      // removeAllEvidenceSets calls throw NullPointerException.
      mEvidenceSets = vecEvidenceSets;
   }

   ///////////////////////////////////////////////////////////////////////////

   public IQualifierSet getQualifiers()
   {
      return mQualifiers;
   }

   public void setQualifiers(IQualifierSet qsQualifiers)
   {
      mQualifiers = qsQualifiers;
   }

   ///////////////////////////////////////////////////////////////////////////

   public IQualifierSet newQualifierSet() throws DfException
   {
      return new QualifierSet();
   }

   ///////////////////////////////////////////////////////////////////////////

   public IEvidenceSet newEvidenceSet()
   {
      return new EvidenceSet();
   }

   ///////////////////////////////////////////////////////////////////////////

   public void addEvidenceSet(IEvidenceSet esEvidenceSet)
   {
      mEvidenceSets.add(esEvidenceSet);
   }

   ///////////////////////////////////////////////////////////////////////////

   public void removeAllEvidenceSets()
   {
      mEvidenceSets.clear();
   }

   ///////////////////////////////////////////////////////////////////////////
}
