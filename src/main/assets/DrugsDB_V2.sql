-- The drug reference database. Make the asset beside this file with:
--   python3 -c "import sqlite3;c=sqlite3.connect('DrugsDB_V2');c.executescript(open('DrugsDB_V2.sql').read());c.commit()"
-- super_2 165356875690 marks the drugs listed (DatabaseHelper.DRUG.Constant_FDA); super_1 is the
-- category (its name in drug_2). Role 160000000001 is the dose-form role whose group the app fills
-- from drug_dosage_form (super_concept = drugs.gid). Roles holding has_TC or may_treat {FMTSME}
-- are left out by the app. favourites: 1 favourite, 2 taken out, 0 never set.
CREATE TABLE drugs (id INTEGER PRIMARY KEY, gid INTEGER, drug_name TEXT, favourites INTEGER DEFAULT 0,
  super_1 INTEGER, super_2 INTEGER, Super_3 INTEGER, drug_2 TEXT, drug_3 TEXT);
CREATE TABLE drug_role_type (role_gid INTEGER PRIMARY KEY, role_value TEXT);
CREATE TABLE drug_character_concept (concept_gid INTEGER PRIMARY KEY, concept_value TEXT);
CREATE TABLE Drug_characteristics (drug_id INTEGER, concept_gid INTEGER, role_gid INTEGER);
CREATE TABLE drug_dosage_form (concept_gid INTEGER PRIMARY KEY, super_concept INTEGER, concept_value TEXT);

INSERT INTO drugs (id, gid, drug_name, super_1, super_2, Super_3, drug_2, drug_3) VALUES
 (1, 101, 'ACETAMINOPHEN', 11, 165356875690, 1, 'ANALGESICS', 'FDA APPROVED'),
 (2, 102, 'IBUPROFEN', 11, 165356875690, 1, 'ANALGESICS', 'FDA APPROVED'),
 (3, 103, 'ASPIRIN', 11, 165356875690, 1, 'ANALGESICS', 'FDA APPROVED'),
 (4, 104, 'AMOXICILLIN', 12, 165356875690, 1, 'ANTIBIOTICS', 'FDA APPROVED'),
 (5, 105, 'AZITHROMYCIN', 12, 165356875690, 1, 'ANTIBIOTICS', 'FDA APPROVED'),
 (6, 106, 'METFORMIN', 13, 165356875690, 1, 'ANTIDIABETICS', 'FDA APPROVED'),
 (7, 107, 'LISINOPRIL', 14, 165356875690, 1, 'ANTIHYPERTENSIVES', 'FDA APPROVED'),
 (8, 108, 'AMLODIPINE', 14, 165356875690, 1, 'ANTIHYPERTENSIVES', 'FDA APPROVED'),
 (9, 109, 'ATORVASTATIN', 15, 165356875690, 1, 'LIPID LOWERING AGENTS', 'FDA APPROVED'),
 (10, 110, 'ROFECOXIB', 11, 165356875691, 1, 'ANALGESICS', 'WITHDRAWN');

INSERT INTO drug_role_type VALUES
 (160000000001, 'has_DoseForm'),
 (160000000002, 'May treat'),
 (160000000003, 'Mechanism of action'),
 (160000000004, 'Contraindicated with'),
 (160000000005, 'has_TC'),
 (160000000006, 'may_treat {FMTSME}');

INSERT INTO drug_character_concept VALUES
 (201, 'Pain [Disease/Finding]'),
 (202, 'Fever [Disease/Finding]'),
 (203, 'Inflammation [Disease/Finding]'),
 (204, 'Myocardial Infarction [Disease/Finding]'),
 (205, 'Bacterial Infections [Disease/Finding]'),
 (206, 'Pneumonia [Disease/Finding]'),
 (207, 'Diabetes Mellitus, Type 2 [Disease/Finding]'),
 (208, 'Hypertension [Disease/Finding]'),
 (209, 'Hypercholesterolemia [Disease/Finding]'),
 (210, 'Cyclooxygenase Inhibitors [MoA]'),
 (211, 'Cell Wall Synthesis Inhibitors [MoA]'),
 (212, 'Protein Synthesis Inhibitors [MoA]'),
 (213, 'Angiotensin-converting Enzyme Inhibitors [MoA]'),
 (214, 'Calcium Channel Antagonists [MoA]'),
 (215, 'Hydroxymethylglutaryl-CoA Reductase Inhibitors [MoA]'),
 (216, 'Liver Failure [Disease/Finding]'),
 (217, 'Peptic Ulcer [Disease/Finding]'),
 (218, 'Angioedema [Disease/Finding]'),
 (219, 'Pregnancy [Disease/Finding]'),
 (220, 'Renal Insufficiency [Disease/Finding]'),
 (221, 'Dose form'),
 (222, 'CN103 NON-OPIOID ANALGESICS'),
 (223, 'Headache [Disease/Finding]');

INSERT INTO Drug_characteristics VALUES
 (1, 201, 160000000002), (1, 202, 160000000002), (1, 216, 160000000004), (1, 221, 160000000001),
 (1, 222, 160000000005), (1, 223, 160000000006),
 (2, 201, 160000000002), (2, 202, 160000000002), (2, 203, 160000000002), (2, 210, 160000000003),
 (2, 217, 160000000004), (2, 221, 160000000001), (2, 222, 160000000005),
 (3, 201, 160000000002), (3, 204, 160000000002), (3, 210, 160000000003), (3, 217, 160000000004),
 (3, 221, 160000000001),
 (4, 205, 160000000002), (4, 211, 160000000003), (4, 221, 160000000001),
 (5, 205, 160000000002), (5, 206, 160000000002), (5, 212, 160000000003), (5, 221, 160000000001),
 (6, 207, 160000000002), (6, 220, 160000000004), (6, 221, 160000000001),
 (7, 208, 160000000002), (7, 213, 160000000003), (7, 218, 160000000004), (7, 219, 160000000004),
 (7, 221, 160000000001),
 (8, 208, 160000000002), (8, 214, 160000000003), (8, 221, 160000000001),
 (9, 209, 160000000002), (9, 215, 160000000003), (9, 216, 160000000004), (9, 221, 160000000001);

INSERT INTO drug_dosage_form VALUES
 (301, 101, 'ACETAMINOPHEN 500MG TAB'), (302, 101, 'ACETAMINOPHEN 160MG/5ML ORAL SOLN'),
 (303, 102, 'IBUPROFEN 400MG TAB'), (304, 102, 'IBUPROFEN 100MG/5ML ORAL SUSP'),
 (305, 103, 'ASPIRIN 81MG TAB,EC'), (306, 103, 'ASPIRIN 325MG TAB'),
 (307, 104, 'AMOXICILLIN 500MG CAP'), (308, 104, 'AMOXICILLIN 250MG/5ML ORAL SUSP'),
 (309, 105, 'AZITHROMYCIN 250MG TAB'), (310, 106, 'METFORMIN HCL 500MG TAB'),
 (311, 107, 'LISINOPRIL 10MG TAB'), (312, 108, 'AMLODIPINE BESYLATE 5MG TAB'),
 (313, 109, 'ATORVASTATIN CALCIUM 20MG TAB');
