package com.seldevia.ci;

import com.seldevia.fc.common.DfException;

import java.util.Vector;

public interface ICategoryDefinition {
	
	public final static String CD_TYPE_NONE = "none";
	public final static String CD_TYPE_SIMPLE = "simple";
	public final static String CD_TYPE_COMPLEX = "complex";
	public final static String CD_TYPE_CUSTOM = "custom";
	
	/**
	 * Defaults keep the on-target threshold at 75, above the candidate threshold of 20.
	 */
	public final static int CD_DEF_ON_TARGET_THRESHOLD = 75;
	public final static int CD_DEF_CANDIDATE_THRESHOLD = 20;

	// definitionType accessors
	public String getDefinitionType();
	public void setDefinitionType(String definitionType);

	// on_target_threshold accessors
	public int getOnTargetThreshold();
	public void setOnTargetThreshold(int onTargetThreshold);

	// candidate_threshold accessors
	public int getCandidateThreshold();
	public void setCandidateThreshold(int candidateThreshold);


	// Vector of IEvidenceSet objects 
	
	public Vector getEvidenceSets();
	public void setEvidenceSets(Vector evidenceSets);

	// qualifiers accessors
	public IQualifierSet getQualifiers();

	public void setQualifiers(IQualifierSet qualifiers);

	// factories
	// qualifier set for definition
	public IQualifierSet newQualifierSet() throws DfException;
	// evidence set for definition
	public IEvidenceSet newEvidenceSet();
	
	// addition method
	public void addEvidenceSet(IEvidenceSet evidenceSet);
	// clears definition off its evidence sets
	public void removeAllEvidenceSets();

}
